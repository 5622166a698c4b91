/*
 * Robolectric tests for the history tab: they log in against the stub backend, pick the history
 * item in bottom navigation, then press the status filters, place or house-number type buttons and
 * page arrows, and read the list rows. The rows helper is the sync point for every step: it polls
 * until the adapter is a HistoryAdapter holding exactly the expected count, then forces a layout
 * and checks every row became a child. Opening a place row starts HistoryDetailActivity and a
 * geocoding service that the test runs by hand, and deletes go through a confirmation dialog and
 * the stub's house-number list. One test sets a fixed default time zone, which the @After method
 * restores.
 */
package id.solvario.poin;

import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import id.solvario.poin.brain.GeocodeIntentService;
import id.solvario.poin.brain.adapter.HistoryAdapter;
import id.solvario.poin.view.HistoryDetailActivity;
import id.solvario.poin.view.MainActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

/** Job 15: the history tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FixedGeocoder.class)
public class HistoryTabJobsTest {

    /**
     * Captured when the test instance is built so restoreZone can put it back after a test changes
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void historyTabListsByStatusOpensAPlaceAndDeletesAHouseNumber() {
        // A fixed zone makes the formatted times the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        BackendServer backend = TestSupport.backend();
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_history);
        View tab = tab(main);

        // Collected tab = Collected + Pending places, newest first.
        List<View> rows = rows(tab, 7);
        assertEquals("Jalan Merdeka No. 16", text(rows.get(0), R.id.txt_feeds_desc));
        // The page label is hidden in this view.
        assertEquals(View.GONE, tab.findViewById(R.id.txt_page_top).getVisibility());
        // labels removes repeated titles, so a single entry means every one of the six rows is
        // titled "Approved".
        assertEquals(List.of("Approved"), labels(click(tab, R.id.btn_approved, 6)));
        assertEquals(List.of("Rejected"), labels(click(tab, R.id.btn_rejected, 3)));
        // All data shows 15 rows while the label counts 18, so one page holds 15.
        assertEquals(15, click(tab, R.id.btn_all_data, 15).size());
        assertEquals("1 - 15 of 18", text(tab, R.id.txt_page_top));

        // A place row opens the detail screen; its address comes back through the geocoding broadcast.
        rows = click(tab, R.id.btn_rejected, 3);
        // Collected 03:59 UTC shows in the device's zone (Jakarta, UTC+7), in the row and the detail.
        assertEquals("2024-05-18 10:59:00", text(rows.get(0), R.id.txt_feeds_time));
        // The click starts HistoryDetailActivity, which is built from the recorded intent.
        rows.get(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        assertEquals("Time : \n2024-05-18 10:59:00", text(detail.getWindow().getDecorView(), R.id.txt_feeds_time));
        // The expected id is the Rejected place with the greatest "collected" string, the same one
        // listed first.
        assertEquals("Poin Id :\n" + backend.pois.stream().filter(p -> p.get("status").getAsString().equals("Rejected"))
                .sorted((a, b) -> b.get("collected").getAsString().compareTo(a.get("collected").getAsString()))
                .findFirst().get().get("_id").getAsString(), text(detail.getWindow().getDecorView(), R.id.txt_id));
        // The geocoder result is queued before the service runs, so the service receives this
        // address.
        TestSupport.FixedGeocoder.next.add(TestSupport.address("Jalan Braga No. 8, Bandung", "Kota Bandung", "Bandung"));
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Other services may have been started earlier; they are skipped until the
        // GeocodeIntentService intent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(GeocodeIntentService.class.getName()));
        Robolectric.buildIntentService(GeocodeIntentService.class, service).create().handleIntent();
        // Idling the main looper delivers the broadcast, whose receiver shows the toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Jalan Braga No. 8, Bandung", ShadowToast.getTextOfLatestToast());

        // House numbers (still on the Rejected tab): the rejected one is deleted after Yes.
        rows = click(tab, R.id.btn_pa, 1);
        assertEquals("20", text(rows.get(0), R.id.txt_feeds_title));
        rows.get(0).findViewById(R.id.btn_delete_pa).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so the test polls until the adapter is empty.
        waitFor(() -> list(tab).getAdapter().getItemCount() == 0);
        // The house number is gone from the stub's store as well as from the list.
        assertFalse(backend.pas.stream().anyMatch(p -> p.get("number").getAsString().equals("20")));
    }

    @Test
    public void pagingStopsForwardWrapsBackwardAndOnlyOpenHouseNumbersCanBeDeleted() {
        TestSupport.backend();
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_history);
        View tab = tab(main);
        // Waits for the first load before paging.
        rows(tab, 7);
        click(tab, R.id.btn_all_data, 15);
        // On the first page the back arrow is hidden.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.left_page_top).getVisibility());
        click(tab, R.id.right_page_top, 3);
        assertEquals("16 - 18 of 18", text(tab, R.id.txt_page_top));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.right_page_top).getVisibility());
        // The forward arrow on the last page leaves the page unchanged.
        click(tab, R.id.right_page_top, 3);
        assertEquals("16 - 18 of 18", text(tab, R.id.txt_page_top));
        click(tab, R.id.left_page_top, 15);
        assertEquals("1 - 15 of 18", text(tab, R.id.txt_page_top));
        // Back from the first page wraps round to the last page, 16 - 18.
        click(tab, R.id.left_page_top, 3);
        assertEquals("16 - 18 of 18", text(tab, R.id.txt_page_top));
        // Refresh reloads the current page instead of returning to the first.
        click(tab, R.id.btn_refresh, 3);
        assertEquals("16 - 18 of 18", text(tab, R.id.txt_page_top));

        List<String> deletable = new ArrayList<>();
        for (View row : click(tab, R.id.btn_pa, 7)) {
            if (row.findViewById(R.id.btn_delete_pa).getVisibility() == View.VISIBLE) deletable.add(text(row, R.id.txt_feeds_title));
        }
        // Only three of the seven house numbers show a delete button, in list order.
        assertEquals(List.of("22", "20", "12"), deletable);
    }

    // A delete tapped before an earlier delete's answer still takes its own row; a tap on a removed row does nothing.
    @Test
    public void quickDeletesRemoveTheirOwnRowsAndARemovedRowIgnoresTaps() {
        BackendServer backend = TestSupport.backend();
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_history);
        View tab = tab(main);
        rows(tab, 7);
        click(tab, R.id.btn_all_data, 15);
        List<View> rows = click(tab, R.id.btn_pa, 7);
        List<String> left = new ArrayList<>();
        for (View row : rows) left.add(text(row, R.id.txt_feeds_title));
        // The row view of "22" is kept to be tapped again after its removal.
        View first = rows.get(left.indexOf("22"));
        first.findViewById(R.id.btn_delete_pa).performClick();
        yes();
        // The second delete is tapped without waiting for the first removal.
        rows.get(left.indexOf("20")).findViewById(R.id.btn_delete_pa).performClick();
        // Remembered so a later tap can be shown to open no new dialog.
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        waitFor(() -> list(tab).getAdapter().getItemCount() == 6);
        // The removed row, still leaving the list, ignores a tap on its delete button.
        first.findViewById(R.id.btn_delete_pa).performClick();
        // The latest dialog is unchanged, so the tap on the removed row opened nothing.
        assertSame(asked, ShadowDialog.getLatestDialog());
        yes();
        waitFor(() -> list(tab).getAdapter().getItemCount() == 5);
        // A second of main-looper time lets the removals finish before rows are laid out again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The remaining titles keep their original order.
        left.removeAll(List.of("22", "20"));
        List<String> shown = new ArrayList<>();
        for (View row : rows(tab, 5)) shown.add(text(row, R.id.txt_feeds_title));
        assertEquals(left, shown);
    }

    /**
     * Confirms the most recent dialog with its positive button.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void placesOnlyCollectorHasNoTypeToggle() {
        TestSupport.backend();
        // This user's history holds only places.
        MainActivity main = TestSupport.openMain(TestSupport.logIn("budi@example.com", "budi1234"));
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_history);
        View tab = tab(main);
        assertEquals(List.of("Collected"), labels(rows(tab, 1)));
        // Without house numbers, both type buttons are hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.btn_poi).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.btn_pa).getVisibility());
        assertEquals(List.of("Approved"), labels(click(tab, R.id.btn_approved, 1)));
    }

    /** Clicks a button of the tab and returns the rows once the given number has loaded. */
    private static List<View> click(View tab, int id, int count) {
        tab.findViewById(id).performClick();
        return rows(tab, count);
    }

    private static View tab(MainActivity main) {
        View[] tab = new View[1];
        // The refresh button marks that the history tab's view has replaced the previous tab's.
        waitFor(() -> (tab[0] = main.getSupportFragmentManager().findFragmentById(R.id.container).getView()) != null
                && tab[0].findViewById(R.id.btn_refresh) != null);
        return tab[0];
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.recyclerView);
    }

    private static List<View> rows(View tab, int count) {
        RecyclerView list = list(tab);
        // The type check keeps an earlier adapter from satisfying the count; the count must match
        // exactly.
        waitFor(() -> list.getAdapter() instanceof HistoryAdapter && list.getAdapter().getItemCount() == count);
        // An exact 2000 by 20000 size lets every loaded row be laid out as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        assertEquals(count, out.size());
        return out;
    }

    private static List<String> labels(List<View> rows) {
        List<String> out = new ArrayList<>();
        // Titles are kept once each, in first-seen order.
        for (View row : rows) if (!out.contains(text(row, R.id.txt_feeds_title))) out.add(text(row, R.id.txt_feeds_title));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
