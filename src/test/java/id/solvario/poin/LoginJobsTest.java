/*
 * Robolectric tests of the login screen against the stub backend: email and password login, Google
 * sign-in, and the forgot-password popup. idToken() builds a Google ID token around a chosen
 * payload, and googleSignIn() presses the Google button and plays back the sign-in screen's
 * result. nextStarted() polls for the next activity start. The tests assert on the default
 * SharedPreferences, the stub's session map, toasts, field errors and the visibility of buttons
 * and progress views.
 */
package id.solvario.poin;

import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.backend;
import static id.solvario.poin.TestSupport.latestToast;
import static id.solvario.poin.TestSupport.logIn;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;
import id.solvario.poin.view.SignUpActivity;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Jobs 1-3: log in, sign in with Google, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A Google ID token whose payload the backend replacement reads. */
    static String idToken(String payloadJson) {
        // The URL-safe Base64 alphabet without padding, as used in the segments of JSON web
        // tokens.
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        // The payload is the middle of three dot-joined parts; the other two are fixed strings.
        return "eyJhbGciOiJub25lIn0." + b.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** Presses the Google button and plays the sign-in screen's result (null extras = cancelled). */
    static void googleSignIn(Activity activity, int buttonId, String idToken, String name) {
        // The click starts the Google sign-in screen for a result, and Robolectric records that
        // start instead of running it.
        activity.findViewById(buttonId).performClick();
        // The recorded request intent is needed so receiveResult below can answer that exact
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the same start, also listed there
        Intent result = new Intent();
        // Extras are added only for a token. A null token leaves the result empty and goes back as
        // RESULT_CANCELED.
        if (idToken != null) result.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        // receiveResult delivers the result to the activity as if the sign-in screen had returned.
        shadowOf(activity).receiveResult(request, idToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Polling consumes the first start it finds; the assignment inside the condition keeps it
        // for the return.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // Job 1: a right password stores token and profile and opens the main screen; next start goes straight on.
    @Test
    public void logInStoresTokenAndProfileAndOpensMain() {
        BackendServer backend = backend();
        // logIn performs the login and returns the intent started afterward.
        Intent next = logIn(EMAIL, PASSWORD);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("login", false));
        // The stored token must be one of the sessions the stub created.
        assertTrue(backend.sessions.containsKey(p.getString("token", "")));
        assertEquals("Siti Rahma", p.getString("full_name", null));
        assertEquals("Indonesia", p.getString("country", null));
        assertEquals("poi and pa", p.getString("collector_status", null));
        assertEquals("1995-04-12", p.getString("birthday", null));
        assertTrue(p.getBoolean("is_verified", false));
        assertEquals(7, p.getInt("hair_style", -1));
        assertEquals(1, p.getInt("hair_color", -1));

        // A fresh login screen with the stored login flag forwards at once to the main screen and
        // finishes itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // Job 1 rules: blank and invalid fields are flagged without a request; a wrong password toasts the server's message.
    @Test
    public void loginFlagsFieldsAndToastsServerMessage() {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edit_text_email_log_in);
        EditText password = login.findViewById(R.id.edit_text_password_log_in);
        View button = login.findViewById(R.id.btn_login);

        // With both fields empty, each gets the blank error.
        button.performClick();
        assertEquals("Field can not be blank", String.valueOf(email.getError()));
        assertEquals("Field can not be blank", String.valueOf(password.getError()));

        // An address without a dot after the @ fails the email check. The button stays visible, so
        // no request was sent.
        email.setText("collector@example");
        password.setText(PASSWORD);
        button.performClick();
        assertEquals("Must be a valid email address", String.valueOf(email.getError()));
        assertEquals(View.VISIBLE, button.getVisibility());

        email.setText(EMAIL);
        password.setText("wrong-pass");
        button.performClick();
        // The button hides while the request is in flight.
        assertEquals(View.GONE, button.getVisibility());
        // The toast text is the message from the server's reply.
        waitFor(() -> "Wrong password".equals(latestToast()));
        // The button returns once the failure is handled.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("login", false));
    }

    // Job 1: a reply whose profile cannot be read (three avatar entries) leaves the user logged out and the button back.
    @Test
    public void unreadableLoginReplyLetsUserRetry() {
        // An avatar array of three entries makes the reply's profile unreadable to the app.
        backend().user(EMAIL).add("avatar", com.google.gson.JsonParser.parseString("[7, 1, 2]"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_email_log_in)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edit_text_password_log_in)).setText(PASSWORD);
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        // The button coming back marks the end of the failed attempt.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertFalse(prefs().getBoolean("login", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Job 2: a registered Google account is logged in and the main screen opens.
    @Test
    public void googleSignInOfRegisteredAccountLogsIn() {
        BackendServer backend = backend();
        // The stub links this Google id to the account, matching the token's sub below.
        backend.user(EMAIL).addProperty("googleId", "g-siti");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        googleSignIn(login, R.id.sign_in_with_google_button, idToken("{\"sub\":\"g-siti\",\"email\":\"siti@gmail.com\"}"), "Siti");

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(prefs().getBoolean("login", false));
        assertTrue(backend.sessions.containsKey(prefs().getString("token", "")));
        assertEquals("Siti Rahma", prefs().getString("full_name", null));
    }

    // Job 2 branches: an unknown account opens sign-up (on the profile card) with the token; a cancelled one changes nothing.
    @Test
    public void googleSignInUnknownOpensSignUpAndCancelKeepsScreen() {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With no token the result is a cancel, which must leave the screen as it was.
        googleSignIn(login, R.id.sign_in_with_google_button, null, null);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_with_google_button).getVisibility());
        assertFalse(prefs().getBoolean("login", false));

        // This sub matches no stub account, so the app opens sign-up instead of logging in.
        String token = idToken("{\"sub\":\"g-new\",\"email\":\"new@gmail.com\"}");
        googleSignIn(login, R.id.sign_in_with_google_button, token, "New");
        Intent next = nextStarted(login);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up screen receives the Google token as its "token" extra.
        assertEquals(token, next.getStringExtra("token"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_with_google_button).getVisibility());
        assertFalse(prefs().getBoolean("login", false));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // Started with that token, sign-up shows its second card.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.card_sign_up_b).getVisibility());
    }

    // Job 3: a known email gets the toast and the popup closes.
    @Test
    public void forgotPasswordSendsResetMail() {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_pass).performClick();
        // The popup opened by the forgot-password button is the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edit_text_email_forgot_pass)).setText(EMAIL);
        popup.findViewById(R.id.btn_reset).performClick();

        waitFor(() -> "please check your email".equals(latestToast()));
        // The popup is dismissed only after the success reply.
        assertFalse(popup.isShowing());
    }

    // Job 3 rules: an invalid email is flagged without a request; an unknown one shows the server's message and the popup stays.
    @Test
    public void forgotPasswordFlagsInvalidAndToastsUnknown() {
        backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_pass).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText email = popup.findViewById(R.id.edit_text_email_forgot_pass);
        View reset = popup.findViewById(R.id.btn_reset);

        // An address without an @ is rejected locally, and the reset button stays visible because
        // no request is made.
        email.setText("not-an-email");
        reset.performClick();
        assertEquals("Must be a valid email address", String.valueOf(email.getError()));
        assertEquals(View.VISIBLE, reset.getVisibility());

        email.setText("nobody@example.com");
        reset.performClick();
        // For an unknown address the server's message is toasted. The popup stays open and the
        // reset button shows again.
        waitFor(() -> "Email not registered".equals(latestToast()));
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, reset.getVisibility());
    }
}
