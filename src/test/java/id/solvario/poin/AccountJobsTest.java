/*
 * Drives the account tab of MainActivity, and the screens it opens, against the stub backend. Each
 * test checks both what the views show and what the backend and the default SharedPreferences end
 * up holding. Every test starts with backend() and accountTab; open, click and dialogView then
 * follow taps into started activities and popups. Asynchronous network results are awaited with
 * waitFor, while the main looper is idled after clicks so that posted work runs before the next
 * check.
 */
package id.solvario.poin;

import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.backend;
import static id.solvario.poin.TestSupport.latestToast;
import static id.solvario.poin.TestSupport.logIn;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import id.solvario.poin.view.AccountDetailActivity;
import id.solvario.poin.view.HelpCenterActivity;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Account tab jobs 16, 17, 18 and 21: profile card, settings, feedback, resend, help, sign out, emergency. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set by accountTab and read by shown, open and the test bodies, so accountTab has to run
     * first in each test.
     */
    private MainActivity main;

    /** Logs in and opens the account tab, as a user taps it; waits for getMe to decide the redeem card. */
    private View accountTab(String email, String password) {
        main = TestSupport.openMain(logIn(email, password));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_account);
        // The account view is attached only after the tab switch, so the card can be missing at
        // first. This wait keeps the next line from a null lookup.
        waitFor(() -> main.findViewById(R.id.card_collector_points) != null);
        View tab = main.findViewById(R.id.card_collector_points).getRootView();
        // Once the profile is known, either the redeem card or the reminder becomes visible. Both
        // hidden means the decision is still pending.
        waitFor(() -> shown(R.id.card_collector_points) || shown(R.id.txt_verified_reminder));
        return tab;
    }

    /**
     * Throws NullPointerException if the view is not in the current layout, which is why the
     * tab-switch check tests for null first.
     */
    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the resource id a drawable was loaded from, so icons are compared by
     * R.drawable id rather than by pixels.
     */
    private static int drawable(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps a button of the account tab and builds the screen it starts. */
    private <T extends Activity> T open(int button, Class<T> cls) {
        // Taking the intent that main queued on the click also removes it from the queue. The
        // activity is then built from that same intent, so its extras arrive as the app sent them.
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted, such as showing a dialog, before the caller looks for
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        // Fails if the latest dialog was dismissed. The returned decor view lets click find the
        // buttons inside the popup.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    // Job 16: profile card from the stored profile; verified Indonesian user gets the redeem card and history.
    @Test
    public void accountTabShowsProfileRedeemCardAndHistory() {
        backend();
        accountTab(EMAIL, PASSWORD);
        assertEquals("Siti Rahma", text(main, R.id.text_name));
        assertEquals(R.drawable.ic_female, drawable(main, R.id.img_gender));
        assertEquals(R.drawable.ic_pionier_community, drawable(main, R.id.img_top_ten));
        assertEquals("Poineer Community", text(main, R.id.txt_top_ten));
        assertEquals("General Collector", text(main, R.id.txt_status_collector));
        assertEquals(R.drawable.ic_map_poi_pa_red, drawable(main, R.id.img_status_collector));
        assertEquals(R.drawable.ic_avatar_hair_7a, drawable(main, R.id.img_avatar_hair_a));
        // The points appear with a grouping comma, so 2600 is shown as "2,600".
        assertEquals("2,600", text(main, R.id.text_redeem_points));
        assertTrue(!shown(R.id.txt_verified_reminder) && !shown(R.id.btn_resend_email_verification));
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView_redeem_history);
        // History arrives asynchronously. A count of one means the backend's single redeem record
        // reached the list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    // Jobs 16 + 21: an unverified user sees the reminder and resend button; resend reaches the backend and hides it for good.
    @Test
    public void unverifiedUserResendsVerificationOnce() {
        backend();
        accountTab("aisyah@example.com", "aisyah123");
        assertTrue(!shown(R.id.card_collector_points) && shown(R.id.txt_verified_reminder));
        assertTrue(shown(R.id.btn_resend_email_verification));
        main.findViewById(R.id.btn_resend_email_verification).performClick();
        // The button is hidden only after the backend has answered, which is also when the toast
        // is shown.
        waitFor(() -> !shown(R.id.btn_resend_email_verification));
        assertEquals("Verification email sent, please check your email", latestToast().trim());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_home);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_account);
        // Switching away and back rebuilds the tab, so the wait is for the new views.
        waitFor(() -> main.findViewById(R.id.txt_verified_reminder) != null && shown(R.id.txt_verified_reminder));
        // The button stays hidden in the rebuilt tab, so the sent state outlives the view.
        assertTrue(!shown(R.id.btn_resend_email_verification));
    }

    // Job 17: settings sends each changed field; the result brings name, gender and avatar back to the tab.
    @Test
    public void settingsSaveSendsChangesAndUpdatesAccountTab() {
        BackendServer b = backend();
        accountTab(EMAIL, PASSWORD);
        AccountDetailActivity settings = open(R.id.btn_account_setting, AccountDetailActivity.class);
        assertEquals("Settings", text(settings, R.id.textBar));
        ((EditText) settings.findViewById(R.id.profile_name)).setText("Siti Rahmawati");
        click(settings.getWindow().getDecorView(), R.id.profile_gender);
        click(dialogView(), R.id.btn_places_type); // Male
        settings.findViewById(R.id.btn_save_profile).performClick();
        // Saving finishes the screen at once, before the backend has answered.
        assertTrue(settings.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not pass results between separately built activities, so the settings
        // result is handed to main here, as onActivityResult would receive it.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Both fields are checked, because each changed field is sent on its own.
        waitFor(() -> b.user(EMAIL).get("gender").getAsString().equals("Male")
                && b.user(EMAIL).get("fullName").getAsString().equals("Siti Rahmawati"));
        assertEquals("Siti Rahmawati", text(main, R.id.text_name));
        assertEquals(R.drawable.ic_male, drawable(main, R.id.img_gender));
        // The hair drawable follows the stored hair_style of 1 checked below, no longer the
        // earlier style 7.
        assertEquals(R.drawable.ic_avatar_hair_1a, drawable(main, R.id.img_avatar_hair_a));
        assertEquals(new PorterDuffColorFilter(0xFFF7D3B2, PorterDuff.Mode.SRC_ATOP), // stored face colour 0
                ((ImageView) main.findViewById(R.id.img_avatar_head)).getColorFilter());
        assertEquals(0, prefs().getInt("face_color", -1));
        assertEquals(1, prefs().getInt("hair_style", -1));
        assertEquals("Male", prefs().getString("gender", ""));
    }

    // Job 17: a change of country alone is sent as well.
    @Test
    public void settingsSaveSendsCountryAlone() {
        BackendServer b = backend();
        accountTab(EMAIL, PASSWORD);
        AccountDetailActivity s = open(R.id.btn_account_setting, AccountDetailActivity.class);
        click(s.getWindow().getDecorView(), R.id.profile_country);
        click(dialogView(), R.id.btn_house_number_type); // Malaysia
        s.findViewById(R.id.btn_save_profile).performClick();
        assertTrue(s.isFinishing());
        waitFor(() -> b.user(EMAIL).get("country").getAsString().equals("Malaysia"));
    }

    // Job 17 rules: blank fields are flagged one at a time; a password change needs both passwords.
    @Test
    public void settingsFlagsBlanksOneAtATimeAndChangesPasswordOnlyWithBoth() {
        BackendServer b = backend();
        accountTab(EMAIL, PASSWORD);
        // Saved so that the later password checks can compare against the original hash.
        String hash = b.user(EMAIL).get("passwordHash").getAsString();
        AccountDetailActivity s = open(R.id.btn_account_setting, AccountDetailActivity.class);
        EditText name = s.findViewById(R.id.profile_name), phone = s.findViewById(R.id.profile_phone);
        name.setText("");
        phone.setText("");
        s.findViewById(R.id.btn_save_profile).performClick();
        // With both fields blank only the name gets an error: checking stops at the first blank
        // field, and the screen stays open.
        assertTrue(name.getError() != null && phone.getError() == null && !s.isFinishing());
        name.setText("Siti A");
        s.findViewById(R.id.btn_save_profile).performClick();
        assertTrue(phone.getError() != null && !s.isFinishing());
        phone.setText("081234567890");
        ((EditText) s.findViewById(R.id.profile_pass)).setText(PASSWORD);
        // Only the current password is filled, so the new name is sent but the password stays
        // unchanged.
        s.findViewById(R.id.btn_save_profile).performClick();
        waitFor(() -> b.user(EMAIL).get("fullName").getAsString().equals("Siti A"));
        assertEquals(hash, b.user(EMAIL).get("passwordHash").getAsString());

        // A fresh settings screen, so the earlier field values do not carry over.
        s = open(R.id.btn_account_setting, AccountDetailActivity.class);
        ((EditText) s.findViewById(R.id.profile_pass)).setText(PASSWORD);
        ((EditText) s.findViewById(R.id.new_profile_pass)).setText("fresh456");
        s.findViewById(R.id.btn_save_profile).performClick();
        // With both the current and the new password given, the stored hash changes.
        waitFor(() -> !hash.equals(b.user(EMAIL).get("passwordHash").getAsString()));
    }

    // Job 17: the avatar popup and the collector-type popup store, draw and send the choice.
    @Test
    public void avatarAndCollectorTypePopupsStoreShowAndSend() {
        BackendServer b = backend();
        accountTab(EMAIL, PASSWORD);
        click(main.getWindow().getDecorView(), R.id.avatar);
        View popup = dialogView();
        click(popup, R.id.btn_right_hair); // Female: style 3 + 1
        click(popup, R.id.btn_color_hair3);
        click(popup, R.id.btn_change);
        // The right-arrow press moved the stored style from 3 to 4.
        assertEquals(4, prefs().getInt("hair_style", -1));
        // The third colour button stores index 2.
        assertEquals(2, prefs().getInt("hair_color", -1));
        assertEquals(R.drawable.ic_avatar_hair_4a, drawable(main, R.id.img_avatar_hair_a));
        // The sent avatar array leads with the stored hair style and hair colour.
        waitFor(() -> b.user(EMAIL).get("avatar").toString().equals("[4,2,2,0]"));
        // Changing the avatar leaves the collector status as it was.
        assertEquals("poi and pa", b.user(EMAIL).get("collectorStatus").getAsString());

        click(main.getWindow().getDecorView(), R.id.image_profile_collector_type);
        click(dialogView(), R.id.btn_house_number_type);
        // This option stores status "pa", which is shown with the house-number label and icon.
        assertEquals("pa", prefs().getString("collector_status", ""));
        assertEquals("House Number Collector", text(main, R.id.txt_status_collector));
        assertEquals(R.drawable.ic_map_pa_red, drawable(main, R.id.img_status_collector));
        waitFor(() -> b.user(EMAIL).get("collectorStatus").getAsString().equals("pa"));
    }

    // Job 18: blank text and missing urgency are refused; otherwise feedback with urgency and category reaches the backend.
    @Test
    public void feedbackNeedsTextAndUrgencyThenReachesBackend() {
        BackendServer b = backend();
        accountTab(EMAIL, PASSWORD);
        AccountDetailActivity f = open(R.id.btn_feedback, AccountDetailActivity.class);
        assertEquals("Feedback", text(f, R.id.textBar));
        // With no text typed, the refusal toast comes before any urgency check.
        f.findViewById(R.id.btn_send_bug).performClick();
        assertEquals("Field can not be blank", latestToast().trim());
        ((EditText) f.findViewById(R.id.report_edit_text)).setText("Map freezes after upload");
        f.findViewById(R.id.btn_send_bug).performClick();
        assertEquals("Please choose urgency category", latestToast().trim());
        f.findViewById(R.id.btn_urgency_highly).performClick();
        ((android.widget.Spinner) f.findViewById(R.id.spinner_feedback)).setSelection(1);
        f.findViewById(R.id.btn_send_bug).performClick();
        // Sending is asynchronous, and the screen finishes only after the backend has accepted the
        // feedback.
        waitFor(f::isFinishing);
        // Exactly one stored feedback shows that the two refused taps sent nothing.
        assertEquals(1, b.feedbacks.size());
        assertEquals("Map freezes after upload", b.feedbacks.get(0).get("feedback").getAsString());
        assertEquals("Highly", b.feedbacks.get(0).get("urgency").getAsString());
        // Spinner position 1 maps to the "Suggestion" category.
        assertEquals("Suggestion", b.feedbacks.get(0).get("category").getAsString());
        assertEquals("Thank you for your feedback", latestToast().trim());
    }

    // Job 21: each of the six guide cards opens from the menu, back returns to the menu, then leaves.
    @Test
    public void helpCenterOpensEachGuideAndBackReturnsToMenu() {
        backend();
        accountTab(EMAIL, PASSWORD);
        HelpCenterActivity h = open(R.id.btn_help_center, HelpCenterActivity.class);
        int[][] pairs = {{R.id.btn_application_tools_guides, R.id.card_app_tools},
                {R.id.btn_photo_criteria_guides, R.id.card_photo_criteria},
                {R.id.btn_collecting_places_guides, R.id.card_guide_places},
                {R.id.btn_collecting_address_number_guides, R.id.card_guide_house_number},
                {R.id.btn_badges_guides, R.id.card_guide_badges}, {R.id.btn_redeem_guides, R.id.card_guide_redeem}};
        for (int[] p : pairs) {
            h.findViewById(p[0]).performClick();
            // Each guide button shows its own card and hides the menu card.
            assertTrue(h.findViewById(p[1]).getVisibility() == View.VISIBLE
                    && h.findViewById(R.id.card_base).getVisibility() == View.GONE);
            // Back first closes the open guide and keeps the activity running.
            h.findViewById(R.id.img_back).performClick();
            assertTrue(h.findViewById(p[1]).getVisibility() == View.GONE
                    && h.findViewById(R.id.card_base).getVisibility() == View.VISIBLE && !h.isFinishing());
        }
        // Back from the menu itself finishes the activity.
        h.findViewById(R.id.img_back).performClick();
        assertTrue(h.isFinishing());
    }

    // Job 21: sign out from the account tab and from settings clears stored data and opens the login screen.
    @Test
    public void signOutClearsDataAndOpensLogin() {
        backend();
        accountTab(EMAIL, PASSWORD);
        // Settings is opened first, so both sign-out buttons exist in one test.
        AccountDetailActivity s = open(R.id.btn_account_setting, AccountDetailActivity.class);
        main.findViewById(R.id.btn_sign_out).performClick();
        // Signing out from the tab removes the token and starts LoginActivity.
        assertNull(prefs().getString("token", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A token and the login flag are written again, so the second sign-out has data to clear.
        prefs().edit().putString("token", "t").putBoolean("login", true).commit();
        s.findViewById(R.id.button_log_out).performClick();
        // Signing out from settings leaves no key at all in the default preferences.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 21: emergency checks the server: reachable gives the "not required" toast, down gives the popup that switches the base URL.
    @Test
    public void emergencySwitchesBaseUrlOnlyWhenServerIsDown() {
        backend();
        accountTab(EMAIL, PASSWORD);
        AccountDetailActivity s = open(R.id.btn_account_setting, AccountDetailActivity.class);
        // Kept to tell whether the emergency check opened a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.button_emergency).performClick();
        // The progress bar hides when the server check returns.
        waitFor(() -> s.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("You are not required \nto use emergency feature.", latestToast().trim());
        // With the server reachable, no popup appears.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // Pointing the stored base URL at a failing path makes the check fail.
        prefs().edit().putString("user_url", "https://backend.example/down/").commit();
        s.findViewById(R.id.button_emergency).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        click(dialogView(), R.id.btn_confirm);
        // Confirming the popup stores the other base URL in place of the failing one.
        assertEquals("https://collector.example/api/", prefs().getString("user_url", ""));
    }
}
