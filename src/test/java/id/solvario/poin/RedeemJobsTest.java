/*
 * Robolectric tests for redeeming points and for the redeem history screen, run against a stub
 * backend. accountTab logs in, opens the account tab and waits for the points, and from there
 * tests click through to AccountDetailActivity, built from the started intent, to check amounts,
 * field errors, the confirm dialog, saved bank accounts read back through BankHelper, and backend
 * records. History tests build RedeemHistoryActivity from MainActivity's intent, from an explicit
 * list extra, or with no extra at all. The rows and row helpers idle the main looper and lay out
 * RecyclerViews so their rows can be read. setUp clears the bank helper singleton so each test
 * starts with its own database.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import id.solvario.poin.brain.MappingHelper;
import id.solvario.poin.brain.db.BankHelper;
import id.solvario.poin.model.RedeemHistoryItem;
import id.solvario.poin.model.RedeemItem;
import id.solvario.poin.view.AccountDetailActivity;
import id.solvario.poin.view.MainActivity;
import id.solvario.poin.view.RedeemHistoryActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Jobs 19 (redeem points) and 20 (redeem history and cancel). */
@RunWith(RobolectricTestRunner.class)
public class RedeemJobsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = backend();
        // The bank DAO is an app-wide singleton; each test gets a fresh app and so a fresh one.
        java.lang.reflect.Field f = BankHelper.class.getDeclaredField("INSTANCE");
        // setAccessible lets the static INSTANCE field be written through reflection, whatever its
        // declared access.
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs in and opens the account tab; waits for getMe to fill the points. */
    private MainActivity accountTab(String email, String password) {
        // A previous login's late answers would overwrite the new user's stored profile.
        id.solvario.poin.brain.MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(r -> true);
        // openMain runs the login intent into MainActivity. The tab switch and the wait below then
        // need the account views to exist.
        MainActivity main = TestSupport.openMain(logIn(email, password));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_account);
        // The points text is empty until getMe answers, so a non-empty length marks the profile as
        // loaded.
        waitFor(() -> main.findViewById(R.id.text_redeem_points) != null
                && ((TextView) main.findViewById(R.id.text_redeem_points)).length() > 0);
        // Clearing earlier starts leaves later getNextStartedActivity checks to see only what the
        // test itself triggered.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static int rows(Activity a, int id) {
        // Idling 50 ms lets posted adapter updates run before the count is read. With no adapter
        // set the count is 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String dialogText() {
        return allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static int savedBanks() {
        BankHelper h = BankHelper.getInstance(RuntimeEnvironment.getApplication());
        // The helper is opened before it is queried, and every stored bank row is counted through
        // MappingHelper.
        h.open();
        return MappingHelper.mapCursorToArrayList(h.queryAll()).size();
    }

    @Test
    public void redeemFromAccountTabReachesBackendAndRefreshesTab() {
        backend.countries.getAsJsonObject("Indonesia").addProperty("multiplier", 0.50015);
        MainActivity main = accountTab(EMAIL, PASSWORD);
        // With 2600 points loaded, the tab shows the number with a grouping comma.
        assertEquals("2,600", text(main, R.id.text_redeem_points));
        waitFor(() -> rows(main, R.id.recyclerView_redeem_history) == 1);

        main.findViewById(R.id.image_profile_redeem_points).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class, started.intent).setup().get();
        type(detail, R.id.edit_text_points_redeem, "2000");
        // The money is points times the country multiplier, 2000 × 0.50015 = 1000.30005, shown
        // unrounded with the currency.
        assertEquals("1000.30005 IDR", text(detail, R.id.edit_text_money_redeem));
        type(detail, R.id.edit_text_bank_name, "BNI");
        type(detail, R.id.edit_text_bank_account_name, "Siti Rahma");
        type(detail, R.id.edit_text_bank_account_number, "555000111");
        detail.findViewById(R.id.btn_redeem).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains("1000.30005 IDR"));
        // The bank account is saved locally when the confirm dialog opens, before the user
        // confirms.
        assertEquals(1, savedBanks());
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The backend takes the 2000 redeemed points from 2600, leaving 600.
        assertEquals(600, backend.user(EMAIL).get("points").getAsInt());
        JsonObject r = backend.redeems.get(1);
        assertEquals("Requested", r.get("status").getAsString());
        // The backend stores the nominal as 1000.3, not the 1000.30005 shown on screen.
        assertEquals("1000.3", r.get("nominal").toString());
        assertEquals("555000111", r.get("accountNumber").getAsString());

        // The detail screen's RESULT_OK is passed back to MainActivity, which then refreshes the
        // points and the history list.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> "600".equals(text(main, R.id.text_redeem_points)) && rows(main, R.id.recyclerView_redeem_history) == 2);
        assertTrue(dialogText().contains("Redeem Processed"));
        // The money kept to the cent shows as it is; a whole amount stays whole and grouped.
        RecyclerView history = main.findViewById(R.id.recyclerView_redeem_history);
        String rows = allText(row(history, 0)) + allText(row(history, 1));
        assertTrue(rows, rows.contains("2000 pts to IDR 1000.3\n") && rows.contains("2,000 pts to IDR 2,000\n"));
        // The cancel_redeem flag is set after a redeem, and idling five minutes shows a delayed
        // task turns it off within that time.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("cancel_redeem", false));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("cancel_redeem", true));
    }
    @Test
    public void redeemButtonRefusedWhenUnverifiedOrBelowCountryMinimum() {
        // 1990 points is below the 2000-point minimum, and the other user's 3990 points is below a
        // 4000-point minimum.
        backend.user(EMAIL).addProperty("points", 1990);
        backend.user("weiming@example.com").addProperty("points", 3990);
        String[][] cases = {{"aisyah@example.com", "aisyah123", "Your email has not been verified, please check your email"},
                {EMAIL, PASSWORD, "Your Redeem Points Must be at least 2000 Points"},
                {"weiming@example.com", "weiming123", "Your Redeem Points Must be at least 4000 Points"}};
        for (String[] c : cases) {
            MainActivity main = accountTab(c[0], c[1]);
            main.findViewById(R.id.image_profile_redeem_points).performClick();
            assertTrue(latestToast(), latestToast().contains(c[2]));
            // A refused tap starts no activity. Signing out readies the next case's login.
            assertNull(shadowOf(main).getNextStartedActivity());
            main.findViewById(R.id.btn_sign_out).performClick();
        }
    }

    @Test
    public void redeemScreenFlagsPointsAndShowsMoneyInCountryCurrency() {
        MainActivity main = accountTab("weiming@example.com", "weiming123");
        main.findViewById(R.id.image_profile_redeem_points).performClick();
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditText points = detail.findViewById(R.id.edit_text_points_redeem);
        type(detail, R.id.edit_text_points_redeem, "4000");
        // 4000 points shows as 12.0 MYR, so this country's rate is 0.003 per point.
        assertEquals("12.0 MYR", text(detail, R.id.edit_text_money_redeem));
        assertNull(points.getError());
        String[][] cases = {{"3990", "Must be 4000 Points or above"}, {"4005", "Must be a multiple of 10"},
                {"4510", "Must be below your redeem points"}, {"10000000000", "Must be below your redeem points"}};
        type(detail, R.id.edit_text_bank_name, "Maybank");
        type(detail, R.id.edit_text_bank_account_name, "Lim Wei Ming");
        type(detail, R.id.edit_text_bank_account_number, "1122334455");
        for (String[] c : cases) {
            type(detail, R.id.edit_text_points_redeem, c[0]);
            // The error is cleared before each click, so the assertion sees only the error from
            // that click.
            points.setError(null);
            detail.findViewById(R.id.btn_redeem).performClick();
            assertEquals(c[1], String.valueOf(points.getError()));
        }
        // Refused redeems save no bank account and add no backend record, leaving only the one the
        // stub starts with.
        assertEquals(0, savedBanks());
        assertEquals(1, backend.redeems.size());
    }

    @Test
    public void bankHistoryPopupFillsAndDeletesAndKnownAccountIsNotSavedAgain() {
        BankHelper h = BankHelper.getInstance(RuntimeEnvironment.getApplication());
        h.open();
        for (String[] b : new String[][] {{"111", "Siti", "BCA"}, {"222", "Rahma", "BNI"}}) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("number", b[0]);
            v.put("name", b[1]);
            v.put("bank", b[2]);
            h.insert(v);
        }
        RedeemItem item = new RedeemItem();
        item.setRedeemPoints(2600);
        // With a multiplier of 1 the money equals the points. The item is passed directly, so no
        // login or getMe is involved.
        item.setRedeemMultiplier(1f);
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class).putExtra("redeem", item)).setup().get();
        waitFor(() -> detail.findViewById(R.id.btn_bank_history).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_bank_history).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView list = popup.findViewById(R.id.recyclerView_bank);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picking a row fills all three bank fields from it and closes the popup.
        row(list, 1).findViewById(R.id.layout_bank).performClick();
        assertFalse(popup.isShowing());
        assertEquals("222", text(detail, R.id.edit_text_bank_account_number));
        assertEquals("Rahma", text(detail, R.id.edit_text_bank_account_name));
        assertEquals("BNI", text(detail, R.id.edit_text_bank_name));

        type(detail, R.id.edit_text_points_redeem, "2000");
        detail.findViewById(R.id.btn_redeem).performClick();
        assertTrue(dialogText().contains("Rahma\nBNI\n222"));
        // The chosen account already matches a stored row, so it is not saved again and the count
        // stays at 2.
        assertEquals(2, savedBanks());
        // Without a session the backend refuses: its message is toasted and the screen stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> latestToast() != null);
        assertTrue(latestToast(), latestToast().contains("Invalid token"));
        assertFalse(detail.isFinishing());
        assertEquals(1, backend.redeems.size());

        detail.findViewById(R.id.btn_bank_history).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_bank);
        row(list, 0).findViewById(R.id.btn_delete_item).performClick();
        // Deleting from the popup removes the row from both the list and the database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, savedBanks());
    }

    @Test
    public void seeAllOpensHistoryThatRefreshesAndCancelsRequestedRow() {
        // With cancel_redeem set, the cancel window is open, so Requested rows can show a cancel
        // button.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("cancel_redeem", true).commit();
        MainActivity main = accountTab(EMAIL, PASSWORD);
        waitFor(() -> rows(main, R.id.recyclerView_redeem_history) == 1);
        main.findViewById(R.id.btn_all_redeem_hist).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RedeemHistoryActivity.class.getName(), next.getComponent().getClassName());
        RedeemHistoryActivity history = Robolectric.buildActivity(RedeemHistoryActivity.class, next).setup().get();
        assertEquals(1, rows(history, R.id.recyclerView));

        JsonObject done = backend.redeems.get(0).deepCopy();
        done.addProperty("_id", 999);
        done.addProperty("status", "Done");
        done.addProperty("createdAt", "2024-05-19 09:00");
        // A Done copy with a new id is added on the backend, and the refresh button must fetch it
        // into the list.
        backend.redeems.add(done);
        history.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> rows(history, R.id.recyclerView) == 2);

        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The Done row has no cancel button, while the Requested row does.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete_pa).getVisibility());
        assertTrue(allText(row(list, 1)).contains("Redeem Requested"));
        row(list, 1).findViewById(R.id.btn_delete_pa).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(history, R.id.recyclerView) == 1);
        assertEquals("Cancelled", backend.redeems.get(0).get("status").getAsString());
        assertEquals(4600, backend.user(EMAIL).get("points").getAsInt());
    }

    @Test
    public void historyOpenedWithoutListRefreshesFromServer() {
        logIn(EMAIL, PASSWORD);
        // Built with no list extra, the screen has to load its rows from the server after a
        // refresh.
        RedeemHistoryActivity history = Robolectric.buildActivity(RedeemHistoryActivity.class).setup().get();
        history.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> rows(history, R.id.recyclerView) == 1);
        assertTrue(allText(row(history.findViewById(R.id.recyclerView), 0)).contains("2,000"));
    }

    @Test
    public void cancelOnlyWithinWindowAndForRequestedRowsAndRefusalKeepsRow() {
        java.util.ArrayList<RedeemHistoryItem> items = new java.util.ArrayList<>();
        for (String status : new String[] {"Requested", "Done"}) {
            RedeemHistoryItem i = new RedeemHistoryItem();
            i.setId(backend.redeems.get(0).get("_id").getAsString());
            i.setStatus(status);
            i.setTime("2024-05-18 11:20");
            i.setRedeemPoints("2000");
            i.setUnits("2000");
            i.setBonus("0");
            i.setBank("BCA");
            i.setName("Siti Rahma");
            items.add(i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemHistoryActivity.class).putParcelableArrayListExtra("detail", items);
        // With cancel_redeem not set, even a Requested row hides its cancel button.
        RedeemHistoryActivity closed = Robolectric.buildActivity(RedeemHistoryActivity.class, intent).setup().get();
        RecyclerView list = closed.findViewById(R.id.recyclerView);
        assertEquals(2, rows(closed, R.id.recyclerView));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_delete_pa).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("cancel_redeem", true).commit();
        RedeemHistoryActivity open = Robolectric.buildActivity(RedeemHistoryActivity.class, intent).setup().get();
        RecyclerView list2 = open.findViewById(R.id.recyclerView);
        rows(open, R.id.recyclerView);
        // Inside the window only the Requested row shows the button, not the Done row.
        assertEquals(View.GONE, row(list2, 1).findViewById(R.id.btn_delete_pa).getVisibility());
        row(list2, 0).findViewById(R.id.btn_delete_pa).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, rows(open, R.id.recyclerView));
        // Yes without a session: the backend's refusal is toasted and the row stays.
        row(list2, 0).findViewById(R.id.btn_delete_pa).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestToast() != null);
        assertTrue(latestToast(), latestToast().contains("Invalid token"));
        assertEquals(2, rows(open, R.id.recyclerView));
        assertEquals("Requested", backend.redeems.get(0).get("status").getAsString());
    }

    /** The view of a RecyclerView row, laid out. */
    private static View row(RecyclerView rv, int position) {
        shadowOf(getMainLooper()).idle();
        // Measuring at a fixed 1080 width and at most 4000 height makes the RecyclerView bind and
        // lay out its visible rows. A position not laid out has no view holder, so this call then
        // fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
