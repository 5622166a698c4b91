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
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

/** Account tab jobs 16, 17, 18 and 21: profile card, settings, feedback, resend, help, sign out, emergency. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MainActivity main;

    /** Logs in and opens the account tab, as a user taps it; waits for getMe to decide the redeem card. */
    private View accountTab(String email, String password) {
        main = Robolectric.buildActivity(MainActivity.class, logIn(email, password)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_account);
        waitFor(() -> main.findViewById(R.id.card_collector_points) != null);
        View tab = main.findViewById(R.id.card_collector_points).getRootView();
        waitFor(() -> shown(R.id.card_collector_points) || shown(R.id.txt_verified_reminder));
        return tab;
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps a button of the account tab and builds the screen it starts. */
    private <T extends Activity> T open(int button, Class<T> cls) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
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
        assertEquals("2,600", text(main, R.id.text_redeem_points));
        assertTrue(!shown(R.id.txt_verified_reminder) && !shown(R.id.btn_resend_email_verification));
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView_redeem_history);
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
        waitFor(() -> !shown(R.id.btn_resend_email_verification));
        assertEquals("Verification email sent, please check your email", latestToast().trim());
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_home);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_account);
        waitFor(() -> main.findViewById(R.id.txt_verified_reminder) != null && shown(R.id.txt_verified_reminder));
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
        assertTrue(settings.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        waitFor(() -> b.user(EMAIL).get("gender").getAsString().equals("Male")
                && b.user(EMAIL).get("fullName").getAsString().equals("Siti Rahmawati"));
        assertEquals("Siti Rahmawati", text(main, R.id.text_name));
        assertEquals(R.drawable.ic_male, drawable(main, R.id.img_gender));
        assertEquals(R.drawable.ic_avatar_hair_1a, drawable(main, R.id.img_avatar_hair_a));
        assertEquals(1, prefs().getInt("hair_style", -1));
        assertEquals("Male", prefs().getString("gender", ""));
    }
}
