/*
 * Robolectric tests that log in against the stub backend, open the main activity and check its
 * home tab: the profile header and badge, the nearby and feeds lists, the stored feeds count, and
 * the toast and notification raised when a post is added. Each test seeds the backend through
 * TestSupport.backend(), then calls loaded() to poll until both lists hold their real adapters
 * with the expected row counts. It then reads the tab through rows(), text(), resId() and the
 * app's default SharedPreferences. The last test holds the shared Volley queue stopped while it
 * walks through the tabs, so that every reply lands after its tab was left.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.FeedsAdapter;
import id.solvario.poin.brain.adapter.NearestAdapter;
import id.solvario.poin.view.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

/** Job 13: the home tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobsTest {

    @Test
    public void homeTabShowsProfileNearbyAndFeedsAndAlertsANewPost() {
        // The stub server stays live for the whole test, so later changes to its lists (as at the
        // feeds.add below) show up in the next replies.
        BackendServer backend = TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(EMAIL, PASSWORD)).setup().get();
        // Two nearby users and three feeds are what the unmodified stub data returns.
        View home = loaded(main, 2, 3);

        assertEquals("Siti Rahma", text(home, R.id.text_name));
        assertEquals("Collector", text(home, R.id.txt_status_collector));
        assertEquals("Bandung", text(home, R.id.txt_location_user));
        assertEquals(R.drawable.ic_female, resId(home, R.id.img_gender));
        // getMe stores score and rank; the badge follows the fresh score (15230: explorer tier).
        assertEquals("15230", prefs().getString("user_points", null));
        // Rank is stored as a string, like the points.
        assertEquals("2", prefs().getString("user_rank", null));
        assertEquals(R.drawable.ic_badges_explore, resId(home, R.id.img_badges_big));
        assertEquals(View.GONE, home.findViewById(R.id.progress_get_me).getVisibility());
        // Others by distance from the last reported location; feeds newest first.
        assertEquals(List.of("Budi Santoso", "Aisyah Putri"), rows(home, R.id.recyclerView_nearby, R.id.txt_name));
        // Distances are shown as whole meters with an " m" suffix, in the same order as the names
        // above.
        assertEquals(List.of("129 m", "2118 m"), rows(home, R.id.recyclerView_nearby, R.id.txt_id));
        assertEquals(List.of("Double points weekend", "Photo tips", "Welcome to the new season"),
                rows(home, R.id.recyclerView_feeds, R.id.txt_feeds_title));
        // The first load only records the count.
        assertEquals(3, prefs().getInt("feeds_count", 0));
        // With no stored count before this load, no "new post" toast is shown.
        assertNull(ShadowToast.getLatestToast());

        // Appending a fourth post makes the next reply longer than the stored count of 3.
        backend.feeds.add(feed("Night market mapping", "2024-06-01 19:00"));
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Leaving the tab and coming back makes the home tab load again. The reply's 4 posts
        // against the stored 3 then raise the toast and the notification.
        nav.setSelectedItemId(R.id.navigation_achieve);
        nav.setSelectedItemId(R.id.navigation_home);
        // The reply arrives off the main thread, so the test polls instead of asserting at once.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(TestSupport.latestToast().startsWith("New Post Available\nScroll Down to Read"));
        assertEquals(4, prefs().getInt("feeds_count", 0));
        // Robolectric's shadow NotificationManager records every notification posted through it.
        List<Notification> sent = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, sent.size());
        assertEquals("Night market mapping", sent.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void noLocationGivesEmptyNearbyAndFewerPostsLowerTheCountSilently() {
        BackendServer backend = TestSupport.backend();
        // Without a latitude on the user record, the nearby list comes back empty and its empty
        // state shows.
        backend.user(EMAIL).remove("lat");
        // Removing one of the three posts leaves two.
        backend.feeds.remove(0);
        android.content.Intent intent = TestSupport.logIn(EMAIL, PASSWORD);
        // The stored count of 5 is above the 2 posts the reply returns. A lower count is simply
        // overwritten, so neither a toast nor a notification follows.
        prefs().edit().putInt("feeds_count", 5).commit();
        View home = loaded(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), 0, 2);

        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_no_nearby).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_no_nearby).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txt_title_nearby).getVisibility());
        assertEquals(2, prefs().getInt("feeds_count", 0));
        assertNull(ShadowToast.getLatestToast());
        // No activity reference is kept here, so the application context supplies the
        // NotificationManager.
        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void firstLoadHidesTheEmptyStateAndANewViewListsEachPostOnce() {
        TestSupport.backend();
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        View home = loaded(main, 2, 3);
        assertEquals(View.GONE, home.findViewById(R.id.txt_no_feeds).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_no_feeds).getVisibility());

        // The same fragment gets a new view, as on a return from the back stack.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.findFragmentById(R.id.container);
        // Detach and then attach destroy and rebuild the fragment's view but keep the same
        // fragment instance. commitNow runs each step at once, before the next line.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // waitForHome waits until the rebuilt view has loaded again.
        TestSupport.waitForHome(main);
        // Three rows, not six: the second load replaces the list instead of appending to it. The
        // unchanged count of 3 means no toast either.
        assertEquals(3, ((RecyclerView) tab.getView().findViewById(R.id.recyclerView_feeds)).getAdapter().getItemCount());
        assertEquals(3, prefs().getInt("feeds_count", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    // Scrolling the feeds hands the picture post's row to posts without a picture: none shows there.
    @Test
    public void recycledFeedRowShowsNoPictureForAPostWithoutOne() {
        BackendServer backend = TestSupport.backend();
        // 3 stub posts plus these 5 give the 8 feeds awaited below, which is enough to need
        // scrolling.
        for (int i = 1; i <= 5; i++) backend.feeds.add(feed("Older post " + i, "2024-04-0" + i + " 08:00"));
        View home = loaded(Robolectric.buildActivity(MainActivity.class, TestSupport.logIn(EMAIL, PASSWORD)).setup().get(), 2, 8);
        RecyclerView list = home.findViewById(R.id.recyclerView_feeds);
        // The callback runs on each row the scroll brings into view, so rows whose view was reused
        // from the picture post are checked too.
        TestSupport.scrollRows(list, 300, 100, row -> {
            String title = text(row, R.id.txt_feeds_title);
            // The title is the assertion message, so a failure names the row.
            assertEquals(title, title.equals("Double points weekend") ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.img_feeds).getVisibility());
        });
    }

    // On a slow network the user walks through the tabs before any reply arrives: the replies then reach no tab that is gone.
    @Test
    public void repliesThatArriveAfterTheirTabWasLeftDoNothing() {
        TestSupport.backend();
        android.content.Intent intent = TestSupport.logIn(EMAIL, PASSWORD);
        // MySingleton hands out the app's shared Volley queue. Stopping it keeps every request
        // queued until start() is called.
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // The loop visits four tabs, idling the main looper after each so each fragment switch
        // completes before the next one.
        for (int tab : new int[] {R.id.navigation_achieve, R.id.navigation_history, R.id.navigation_account, R.id.navigation_maps}) {
            nav.setSelectedItemId(tab);
            shadowOf(getMainLooper()).idle();
        }
        // Requests are only dispatched now, after each tab that sent them has been left.
        queue.start();
        int[] pending = new int[1];
        // Each poll counts the requests that are still live and succeeds once there are none.
        waitFor(() -> {
            pending[0] = 0;
            // The predicate only counts: ++pending[0] < 0 is false for any count from 0 up, so
            // cancelAll cancels nothing. For example, with two live requests the predicate returns
            // false twice, pending ends at 2, and polling continues.
            queue.cancelAll(r -> !r.isCanceled() && ++pending[0] < 0);
            return pending[0] == 0;
        });
        // No late reply reached a toast.
        assertNull(TestSupport.latestToast());
    }

    /** Waits until the home tab shows its nearby and feeds lists (skeletons gone) and returns its view. */
    private static View loaded(MainActivity main, int nearby, int feeds) {
        // A one-element array lets the lambda hand the view back out.
        View[] home = new View[1];
        waitFor(() -> {
            // The container fragment's view is null until it is created, so the poll returns false
            // until then.
            home[0] = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            if (home[0] == null) return false;
            RecyclerView.Adapter<?> n = ((RecyclerView) home[0].findViewById(R.id.recyclerView_nearby)).getAdapter();
            RecyclerView.Adapter<?> f = ((RecyclerView) home[0].findViewById(R.id.recyclerView_feeds)).getAdapter();
            // The instanceof checks reject other adapters, such as the skeleton placeholders, even
            // when their item count matches.
            return n instanceof NearestAdapter && n.getItemCount() == nearby && f instanceof FeedsAdapter && f.getItemCount() == feeds;
        });
        return home[0];
    }

    private static List<String> rows(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView creates no child rows without a measure and layout pass. Fixing it at
        // 2000 by 4000 pixels gives room for every row these tests read, and only rows that fit in
        // that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), textId));
        return out;
    }

    private static JsonObject feed(String title, String createdAt) {
        // These are the fields a stub feed entry needs. The description and admin name are the
        // same for every added post.
        JsonObject f = new JsonObject();
        f.addProperty("title", title);
        f.addProperty("description", "Map the stalls.");
        f.addProperty("adminName", "Admin");
        f.addProperty("createdAt", createdAt);
        return f;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View root, int id) {
        // Robolectric's ShadowDrawable reports the resource id the drawable was loaded from, which
        // the tests compare with R.drawable values.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs() {
        // This is the same default preferences store the app reads and writes.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
