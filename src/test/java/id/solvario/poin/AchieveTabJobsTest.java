/*
 * Robolectric tests that log in against the stub backend, switch the main screen's bottom
 * navigation to the achievements tab and check what it shows: profile counts, rank, score, badge
 * progress, achievement rows with their popups, and the top-three podium. The detail button only
 * records an intent, so each test builds HomeDetailActivity from that intent to read the full
 * leaderboard. Tests change the stub's users and sessions between steps to move ranks, empty the
 * board or cut the session. The helpers share one pattern: act, poll with waitFor until the
 * asynchronous load shows, then force a layout so RecyclerView rows exist to read.
 */
package id.solvario.poin;

import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import id.solvario.poin.view.HomeDetailActivity;
import id.solvario.poin.view.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Job 14: the achievements tab and the full leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class AchieveTabJobsTest {

    @Test
    public void achieveTabShowsProgressAchievementsAndLeaderboard() {
        // The stub is kept so the test can later clear its sessions for the cached-podium check.
        BackendServer backend = TestSupport.backend();
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        View tab = open(main, R.id.navigation_achieve);
        // Profile and leaderboard load asynchronously; the leaderboard container turning visible
        // is the signal that the values below are filled in.
        waitFor(() -> tab.findViewById(R.id.line_leaderboard).getVisibility() == View.VISIBLE);

        assertEquals("Siti Rahma", text(tab, R.id.text_name));
        // The rank reads as the number, a space, then the ordinal suffix.
        assertEquals("2 nd", text(tab, R.id.text_rank));
        // Opened from Home, the tab draws hair and face on its own avatar.
        assertEquals(List.of(R.drawable.ic_avatar_hair_7a, R.drawable.ic_avatar_face_1), avatar(tab));
        assertEquals(List.of("7", "6", "3", "2"), List.of(text(tab, R.id.txt_profile_collected), text(tab, R.id.txt_profile_validated),
                text(tab, R.id.txt_profile_pa_collected), text(tab, R.id.txt_profile_pa_validated)));
        assertEquals("15230", text(tab, R.id.text_score));
        assertEquals("Poin Explorer", text(tab, R.id.current_badges));
        assertEquals("Proficient Collector", text(tab, R.id.next_budges));
        ProgressBar progress = tab.findViewById(R.id.progress_badges);
        // Progress and max are compared as one list so a failure shows both values together.
        assertEquals(List.of(250, 25000), List.of(progress.getProgress(), progress.getMax()));
        // Trainee and Explorer unlocked by 15230; the next locked one names its target.
        List<View> rows = rows(tab, R.id.recyclerView_achievements);
        // Six badge rows; index 1 is Poin Explorer and index 2 is the first locked badge.
        assertEquals(6, rows.size());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.txt_achievements).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.txt_achievements_locked).getVisibility());
        assertEquals("Locked", text(rows.get(2), R.id.txt_achievements_locked));
        assertEquals("Collect 40000 Points to unlock this badge.", text(rows.get(2), R.id.txt_achievements_desc));
        // An unlocked row's popup is titled with the badge name, while a locked row's popup is
        // titled "Locked".
        assertEquals("Poin Explorer", popupTitle(rows.get(1)));
        assertEquals("Locked", popupTitle(rows.get(2)));
        // Top three with grouped points, cached for the next visit.
        assertEquals(List.of("Budi Santoso", "Siti Rahma", "Aisyah Putri"),
                List.of(text(tab, R.id.txt_name_1st), text(tab, R.id.txt_name_2nd), text(tab, R.id.txt_name_3rd)));
        // Points are shown with comma grouping, e.g. 42100 as "42,100".
        assertEquals(List.of("42,100", "15,230", "8,750"),
                List.of(text(tab, R.id.txt_points_1st), text(tab, R.id.txt_points_2nd), text(tab, R.id.txt_points_3rd)));
        // The badge is compared by the resource its drawable was created from, read through the
        // Robolectric shadow.
        assertEquals(R.drawable.ic_badges_pro, shadowOf(((android.widget.ImageView) tab.findViewById(R.id.img_badges_1st)).getDrawable()).getCreatedFromResId());

        tab.findViewById(R.id.btn_detail_leaderboard).performClick();
        // The click only records the intent; it is popped here and the activity is built from it
        // by hand.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
        HomeDetailActivity board = Robolectric.buildActivity(HomeDetailActivity.class, detail).setup().get();
        List<String> names = new ArrayList<>();
        // The full leaderboard list sits in the activity's window, so rows are read from its decor
        // view.
        for (View row : rows(board.getWindow().getDecorView(), R.id.recyclerViewLeaderboard)) {
            names.add(text(row, R.id.txt_ranking_leader_board) + " " + text(row, R.id.txt_name_leader_board) + " " + text(row, R.id.txt_points_leaderboard));
        }
        // Each row joins rank, name and points with the " pts" suffix, ordered by score from
        // highest to lowest.
        assertEquals(List.of("1 Budi Santoso 42,100 pts", "2 Siti Rahma 15,230 pts", "3 Aisyah Putri 8,750 pts",
                "4 Lim Wei Ming 3,020 pts", "5 Kanya Srisuk 600 pts"), names);

        // Next visit with the server unreachable for this session: the cached podium shows.
        backend.sessions.clear();
        // Passing through Home first shows its avatar unchanged after the session is gone.
        assertEquals(List.of(R.drawable.ic_avatar_hair_7a, R.drawable.ic_avatar_face_1), avatar(open(main, R.id.navigation_home)));
        View again = open(main, R.id.navigation_achieve);
        // These match the first visit's podium, so they come from what that visit stored.
        assertEquals("Budi Santoso", text(again, R.id.txt_name_1st));
        assertEquals("8,750", text(again, R.id.txt_points_3rd));
    }

    @Test
    public void rankSuffixesAndBadgeUnlockedAtExactThreshold() {
        BackendServer backend = TestSupport.backend();
        JsonObject me = backend.user(EMAIL);
        me.addProperty("score", 14980);
        // Twenty copies of another user, each with its own email, make enough users to push the
        // rank to 22.
        for (int i = 0; i < 20; i++) {
            JsonObject extra = backend.user("budi@example.com").deepCopy();
            extra.addProperty("email", "extra" + i + "@example.com");
            extra.addProperty("score", 90000);
            backend.users.add(extra);
        }
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        // Ranks 22 ("nd"), 12 and 13 ("th" despite the last digit), 1, 3.
        int[] above = {21, 11, 12, 0, 2};
        String[] shown = {"22 nd", "12 th", "13 th", "1 st", "3 rd"};
        for (int i = 0; i < above.length; i++) {
            // All other users drop to 0 first, so only the ones raised next outrank this user.
            for (JsonObject u : backend.users) if (u != me) u.addProperty("score", 0);
            // The first raised user is at index 1 and the rest start at index 5; for above = 21
            // that is index 1 plus indices 5 to 24.
            for (int j = 0; j < above[i]; j++) backend.users.get(j == 0 ? 1 : j + 4).addProperty("score", 90000);
            String rank = String.valueOf(above[i] + 1);
            open(main, R.id.navigation_home);
            // Opening Home refreshes the rank; the loop waits until the stored "user_rank"
            // preference matches before opening achievements.
            waitFor(() -> rank.equals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("user_rank", "")));
            View tab = open(main, R.id.navigation_achieve);
            assertEquals(shown[i], text(tab, R.id.text_rank));
            // Lets this tab finish loading before the next pass changes the scores.
            waitFor(() -> tab.findViewById(R.id.line_leaderboard).getVisibility() == View.VISIBLE);
        }
        // 14980 is the Explorer threshold: tier, list row and popup all agree it is unlocked.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Poin Explorer", text(tab, R.id.current_badges));
        View explorer = rows(tab, R.id.recyclerView_achievements).get(1);
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.txt_achievements).getVisibility());
        assertEquals("Poin Explorer", popupTitle(explorer));
    }

    @Test
    public void twoUserLeaderboardAndANewViewListAchievementsOnce() {
        BackendServer backend = TestSupport.backend();
        // Only the logged-in user and one other remain, so the board has exactly two entries.
        backend.users.removeIf(u -> !List.of(EMAIL, "budi@example.com").contains(u.get("email").getAsString()));
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        View tab = open(main, R.id.navigation_achieve);
        // Both entries reach the full leaderboard.
        waitFor(() -> {
            // Each attempt pops the started intent; clicking again retries until the loaded board
            // carries both entries in its "detail" extra.
            tab.findViewById(R.id.btn_detail_leaderboard).performClick();
            return shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra("detail").size() == 2;
        });

        // The same fragment gets a new view, as on a return from the back stack.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment achieve = fm.findFragmentById(R.id.container);
        // Detaching and reattaching with commitNow keeps the fragment instance but rebuilds its
        // view at once.
        fm.beginTransaction().detach(achieve).commitNow();
        fm.beginTransaction().attach(achieve).commitNow();
        RecyclerView list = achieve.getView().findViewById(R.id.recyclerView_achievements);
        waitFor(() -> list.getAdapter() != null);
        // Six rows, not twelve: the rebuilt view lists the achievements only once.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    // Scrolling the full leaderboard hands top-three cards to lower rows: only the top three show the border.
    @Test
    public void onlyTopThreeLeaderboardCardsKeepTheBorderWhenScrolled() {
        BackendServer backend = TestSupport.backend();
        // Ten users scoring 100 to 109 give a list longer than one screen, so scrolling reuses row
        // views.
        for (int i = 0; i < 10; i++) {
            JsonObject extra = backend.user("budi@example.com").deepCopy();
            extra.addProperty("email", "low" + i + "@example.com");
            extra.addProperty("score", 100 + i);
            backend.users.add(extra);
        }
        MainActivity main = TestSupport.openMain(TestSupport.logIn(EMAIL, PASSWORD));
        View tab = open(main, R.id.navigation_achieve);
        waitFor(() -> tab.findViewById(R.id.line_leaderboard).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.btn_detail_leaderboard).performClick();
        HomeDetailActivity board = Robolectric.buildActivity(HomeDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = board.findViewById(R.id.recyclerViewLeaderboard);
        // The message is the row's rank; the GradientDrawable border must be present exactly when
        // the adapter position is below 3.
        TestSupport.scrollRows(list, 200, 50, row -> assertEquals(text(row, R.id.txt_ranking_leader_board),
                list.getChildAdapterPosition(row) < 3, row.getBackground() instanceof android.graphics.drawable.GradientDrawable));
    }

    /** Taps a bottom navigation item and returns the new tab's view. */
    private static View open(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        // A one-element array lets the polling lambda hand back the view it found.
        View[] tab = new View[1];
        // The marker view (Home's feed list or the tab's rank text) shows the new tab's layout has
        // replaced the old one.
        waitFor(() -> (tab[0] = main.getSupportFragmentManager().findFragmentById(R.id.container).getView()) != null
                && tab[0].findViewById(item == R.id.navigation_home ? R.id.recyclerView_feeds : R.id.text_rank) != null);
        return tab[0];
    }

    /** The hair and face resources drawn on a tab's avatar (0 where none is drawn). */
    private static List<Integer> avatar(View tab) {
        List<Integer> out = new ArrayList<>();
        for (int id : new int[]{R.id.img_avatar_hair_a, R.id.img_avatar_face}) {
            // A view with no drawable set counts as 0.
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) tab.findViewById(id)).getDrawable();
            out.add(d == null ? 0 : shadowOf(d).getCreatedFromResId());
        }
        return out;
    }

    private static String popupTitle(View row) {
        // Tapping the item opens the badge dialog; it is dismissed after reading so it does not
        // stay open for the next tap.
        row.findViewById(R.id.constraint_achieve_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.txt_badges)).getText().toString();
        dialog.dismiss();
        return title;
    }

    private static List<View> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // Without a measure and layout pass the RecyclerView has no child views; an exact 2000 by
        // 8000 size fits every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 8000);
        List<View> out = new ArrayList<>();
        // Only laid-out children are returned.
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
