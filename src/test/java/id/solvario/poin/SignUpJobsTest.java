/*
 * Robolectric tests that walk SignUpActivity through its cards against the in-memory backend, then
 * read the stored account back with backend.user and log in with it. Each test calls backend()
 * first, which reseeds the server and cancels queued Volley requests, so it has to run before the
 * activity is built. The helpers then fill the fields and pickers through clicks. signUpAndWait
 * presses the final button and returns the intent the activity starts, once the server's reply has
 * come back.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.backend;
import static id.solvario.poin.TestSupport.latestToast;
import static id.solvario.poin.TestSupport.logIn;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;
import id.solvario.poin.view.SignUpActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Jobs 4-5: sign up, sign up with Google. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    /**
     * Sets the text directly, with no key events, and casts the view, so the id must point at an
     * EditText.
     */
    private static void type(SignUpActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static int visibility(SignUpActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Taps a picker field and the given row of its popup. */
    private static void pick(SignUpActivity a, int field, int row) {
        // The click opens the field's popup, and the row is then looked up in the newest dialog,
        // not in the activity, so the popup must already be showing.
        a.findViewById(field).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /** Fills the profile card through its pickers: Male, 1995-04-07, Young On Top, Malaysia. */
    private static void fillProfile(SignUpActivity a) {
        pick(a, R.id.gender, R.id.btn_places_type);
        a.findViewById(R.id.birth_date).performClick();
        // Runs the posted work so that the date dialog is showing before it is fetched as the
        // latest dialog.
        shadowOf(getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 3 is April and the field should read
        // 1995-04-07.
        date.updateDate(1995, 3, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the picked date is written into birth_date before the next
        // picker opens.
        shadowOf(getMainLooper()).idle();
        pick(a, R.id.community, R.id.satellite_style);
        pick(a, R.id.country, R.id.btn_house_number_type);
        type(a, R.id.phone_number, "0123456789");
    }

    private static Intent signUpAndWait(SignUpActivity a) {
        a.findViewById(R.id.btn_sign_up).performClick();
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so it is kept as soon as it is read.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    // Job 4: all four cards, pickers and avatar editor; POST user; back to login, where the new user logs in.
    @Test
    public void signUpThroughCardsCreatesAccountThatCanLogIn() {
        BackendServer backend = backend();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The mixed case checks that the backend lowercases the address, which is why the stored
        // email is compared in lower case below.
        type(a, R.id.email_sign_up, "New.User@Example.com");
        type(a, R.id.password_sign_up, "newpass1");
        a.findViewById(R.id.btn_next_b).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.card_sign_up_b));

        type(a, R.id.full_name, "Rizal Hakim");
        fillProfile(a);
        assertEquals("1995-04-07", ((EditText) a.findViewById(R.id.birth_date)).getText().toString());
        a.findViewById(R.id.btn_next_a).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.card_sign_up_c));

        a.findViewById(R.id.btn_right_hair).performClick();   // Male: hair 1 -> 2
        a.findViewById(R.id.btn_color_hair3).performClick();  // hair colour 2
        a.findViewById(R.id.btn_right_face).performClick();   // face 2 -> 3
        a.findViewById(R.id.btn_color_skin4).performClick();  // face colour 3
        a.findViewById(R.id.btn_next_c).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.card_sign_up_d));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);

        Intent next = signUpAndWait(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Registration successful", latestToast());
        JsonObject u = backend.user("new.user@example.com");
        assertEquals("new.user@example.com", u.get("email").getAsString());
        assertEquals("Rizal Hakim", u.get("fullName").getAsString());
        assertEquals("Male", u.get("gender").getAsString());
        assertEquals("1995-04-07", u.get("birthday").getAsString());
        assertEquals("Young On Top", u.get("community").getAsString());
        assertEquals("Malaysia", u.get("country").getAsString());
        assertEquals("poi and pa", u.get("collectorStatus").getAsString());
        // The avatar is [hair, hair colour, face, face colour], taken from the four clicks above:
        // 2, 2, 3, 3.
        assertEquals("[2,2,3,3]", u.get("avatar").toString());

        // Login succeeds only if the backend stored a hash of "newpass1". logIn waits for the
        // intent that opens MainActivity.
        assertEquals(MainActivity.class.getName(), logIn("new.user@example.com", "newpass1").getComponent().getClassName());
    }

    // Job 4 rules: blanks and a bad email are flagged and hold the card; a taken email shows the server's message;
    // the pager's middle page signs up a house-number ("pa") collector.
    @Test
    public void signUpFlagsBlanksAndDuplicateEmail() {
        BackendServer backend = backend();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // With both fields empty, one click sets an error on each field at once.
        a.findViewById(R.id.btn_next_b).performClick();
        assertEquals("Field can not be blank", String.valueOf(((EditText) a.findViewById(R.id.email_sign_up)).getError()));
        assertEquals("Field can not be blank", String.valueOf(((EditText) a.findViewById(R.id.password_sign_up)).getError()));
        // This address has no dot in its domain, so the app must reject it and keep card b hidden.
        type(a, R.id.email_sign_up, "someone@example");
        type(a, R.id.password_sign_up, "pw123456");
        a.findViewById(R.id.btn_next_b).performClick();
        assertEquals("Must be a valid email address", String.valueOf(((EditText) a.findViewById(R.id.email_sign_up)).getError()));
        assertEquals(View.INVISIBLE, visibility(a, R.id.card_sign_up_b));

        // EMAIL is the seeded account, so the client-side checks pass, and the duplicate is caught
        // only by the server when the form is submitted.
        type(a, R.id.email_sign_up, EMAIL);
        a.findViewById(R.id.btn_next_b).performClick();
        // The profile card is still empty here, so all six of its fields should be flagged.
        a.findViewById(R.id.btn_next_a).performClick();
        for (int id : new int[]{R.id.full_name, R.id.gender, R.id.birth_date, R.id.community, R.id.country, R.id.phone_number}) {
            assertEquals("Field can not be blank", String.valueOf(((EditText) a.findViewById(id)).getError()));
        }
        assertEquals(View.INVISIBLE, visibility(a, R.id.card_sign_up_c));

        type(a, R.id.full_name, "Twice");
        fillProfile(a);
        a.findViewById(R.id.btn_next_a).performClick();
        a.findViewById(R.id.btn_next_c).performClick();
        a.findViewById(R.id.btn_sign_up).performClick();
        // The backend answers a taken email with status 409 and this message, which the app shows
        // as a toast.
        waitFor(() -> "Email already registered".equals(latestToast()));
        // After a failed sign-up no activity is started and the button stays visible, so the same
        // form can be sent again.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_sign_up));

        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        type(a, R.id.email_sign_up, "second@example.com");
        signUpAndWait(a);
        assertEquals("pa", backend.user("second@example.com").get("collectorStatus").getAsString());
    }

    // Job 5: Google button prefills the name, skips to the profile card; the account carries the Google token,
    // so Google sign-in on the login screen then logs it in.
    @Test
    public void signUpWithGoogleCarriesTokenForGoogleLogin() {
        BackendServer backend = backend();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The token's payload has sub "g-dewi", which the backend stores as googleId. It also has
        // the email the backend uses, because no email is typed in this flow.
        String token = LoginJobsTest.idToken("{\"sub\":\"g-dewi\",\"email\":\"dewi@gmail.com\"}");
        LoginJobsTest.googleSignIn(a, R.id.sign_up_with_google_button, token, "Dewi Lestari");
        // The Google result is handled asynchronously, so the test runs the looper until the
        // profile card is shown.
        waitFor(() -> a.findViewById(R.id.card_sign_up_b).getVisibility() == View.VISIBLE);
        assertEquals("Dewi Lestari", ((EditText) a.findViewById(R.id.full_name)).getText().toString());

        fillProfile(a);
        a.findViewById(R.id.btn_next_a).performClick();
        a.findViewById(R.id.btn_next_c).performClick();
        // No password is typed. The backend accepts an empty password only when a Google token is
        // sent.
        assertEquals(LoginActivity.class.getName(), signUpAndWait(a).getComponent().getClassName());
        assertEquals("g-dewi", backend.user("dewi@gmail.com").get("googleId").getAsString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same token now logs in, because the backend matches its sub against the stored
        // googleId rather than an email and password.
        LoginJobsTest.googleSignIn(login, R.id.sign_in_with_google_button, token, "Dewi Lestari");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
