/*
 * Robolectric tests of the main screen's map controls against the stub backend: the collector-type
 * dialog, the map style switch, the 30 m bound rule by country, tapping drawn places, the bottom
 * tabs, the restart button and the low-rating feedback form. setUp() creates a fresh stub and
 * turns on the GPS provider before each test. open() logs in and waits until the map's style has
 * the poi source, and most tests start there. click() and clickInDialog() press a view and then
 * idle the main looper so posted work finishes before assertions. started() drains recorded
 * activity starts until one matches.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import id.solvario.poin.model.HistoryItem;
import id.solvario.poin.view.HistoryDetailActivity;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;
import id.solvario.poin.view.fragments.AccountFragment;
import id.solvario.poin.view.fragments.AchieveFragment;
import id.solvario.poin.view.fragments.HistoryFragment;
import id.solvario.poin.view.fragments.HomeFragment;
import id.solvario.poin.view.fragments.MapsFragment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Jobs 10 (collector type, map style, bound rule), 11 (tap a place) and 12 (tabs, restart, low rating). */
@RunWith(RobolectricTestRunner.class)
public class MapControlsJobsTest {
    /**
     * A fresh stub server for each test, created in setUp.
     */
    private BackendServer backend;
    private MainActivity main;
    /**
     * Set by the getMapAsync callback, which is why the waits first check it for null.
     */
    private MapboxMap map;

    @Before
    public void setUp() {
        backend = backend();
        // With the GPS provider turned on in Robolectric's shadow LocationManager, the app sees an
        // enabled location source.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Logs in, opens the main screen and waits for its style, sources and layers. */
    private void open(String email, String password) {
        main = TestSupport.openMain(logIn(email, password));
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        // The poi source is added after the style loads, so its presence marks the map as ready.
        waitFor(() -> map != null && map.getStyle() != null && map.getStyle().getSource("poi-source") != null);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static void clickInDialog(int id) {
        // The dialog just opened by the previous click is the latest one.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void camera(LatLng at) {
        // Zoom 18 with no tilt centers the map on the given point.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(at).zoom(18).tilt(0).build()));
    }

    private static Intent started(Activity a, Class<?> cls) {
        // Implicit intents have no component, and they are skipped.
        return started(a, i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for an activity start the test looks for, skipping others. */
    private static Intent started(Activity a, Predicate<Intent> wanted) {
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            // Each started intent that does not match is consumed and dropped. The loop stops at
            // the first match or when no starts remain.
            for (Intent i; hit[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) hit[0] = i;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // Robolectric's ShadowDrawable gives the resource id the icon was loaded from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String pref(String key) {
        // Returns null when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    // Job 10: collector type chosen from the map is stored, sent, and the buttons and layers follow.
    @Test
    public void collectorTypeFromMap() {
        open(EMAIL, PASSWORD);
        click(R.id.btn_change_collector_status);
        clickInDialog(R.id.btn_places_type);
        assertEquals("poi", pref("collector_status"));
        assertEquals(R.drawable.ic_places_collector, icon(R.id.btn_change_collector_status));
        assertEquals(R.drawable.ic_maps_places, icon(R.id.btn_maps));
        assertEquals(View.GONE, visibility(R.id.btn_add_poi));
        assertEquals(View.GONE, visibility(R.id.btn_add_pa));
        // Picking the places type keeps only the poi layer in the style.
        assertNotNull(map.getStyle().getLayer("poi-id"));
        assertNull(map.getStyle().getLayer("pa-id"));
        // The change reaches the backend asynchronously, so the stub's user record is polled.
        waitFor(() -> backend.user(EMAIL).get("collectorStatus").getAsString().equals("poi"));

        click(R.id.btn_change_collector_status);
        clickInDialog(R.id.btn_house_number_type);
        assertEquals("pa", pref("collector_status"));
        assertEquals(R.drawable.ic_address_collector, icon(R.id.btn_change_collector_status));
        assertNull(map.getStyle().getLayer("poi-id"));
        assertNotNull(map.getStyle().getLayer("pa-id"));
        waitFor(() -> backend.user(EMAIL).get("collectorStatus").getAsString().equals("pa"));

        click(R.id.btn_change_collector_status);
        clickInDialog(R.id.btn_general_type);
        assertEquals("poi and pa", pref("collector_status"));
        assertEquals(R.drawable.ic_general, icon(R.id.btn_change_collector_status));
        assertEquals(View.VISIBLE, visibility(R.id.btn_add_poi));
        assertEquals(View.VISIBLE, visibility(R.id.btn_add_pa));
        assertNotNull(map.getStyle().getLayer("poi-id"));
        assertNotNull(map.getStyle().getLayer("pa-id"));
        waitFor(() -> backend.user(EMAIL).get("collectorStatus").getAsString().equals("poi and pa"));
    }

    // Job 10: the satellite style loads and the app's sources, layers and pins are added to it again.
    @Test
    public void mapStyleSatellite() throws Exception {
        open(EMAIL, PASSWORD);
        // The old style is kept to prove that a new Style object replaces it.
        Style classic = map.getStyle();
        click(R.id.btn_style);
        Dialog popup = ShadowDialog.getLatestDialog();
        clickInDialog(R.id.satellite_style);
        Style style = map.getStyle();
        assertNotSame(classic, style);
        try (InputStream in = main.getResources().openRawResource(R.raw.sattellite1)) {
            // The new style's JSON must equal the raw satellite style resource exactly.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), style.getJson());
        }
        assertNotNull(style.getSource("poi-source"));
        assertNotNull(style.getSource("pa-source"));
        assertNotNull(style.getLayer("poi-id"));
        assertNotNull(style.getLayer("pa-id"));
        // The pin images are added to the new style too.
        assertNotNull(style.getImage("pin_point_collected"));
        assertNotNull(style.getImage("pin_point_approved"));
        assertFalse(popup.isShowing());
    }

    // Job 10: outside Indonesia the bound rule lets a place 100 m away be collected, and toggles back to 30 m.
    @Test
    public void boundRuleToggles() {
        // This stub account is outside Indonesia, unlike the default account.
        open("weiming@example.com", "weiming123");
        // 0.0009 degrees of latitude at about 111 km per degree is roughly 100 m.
        camera(new LatLng(-6.908129 + 0.0009, 107.627894)); // ~100 m from the position held before any fix
        // The first toggle lifts the 30 m limit.
        click(R.id.btn_bound_rule);
        assertEquals("You Can Take Data Above 30m", latestToast());
        click(R.id.btn_add_poi);
        // The camera capture intent is implicit, so it is matched by action. Its start shows that
        // adding the place was allowed.
        started(main, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The second toggle puts the limit back.
        click(R.id.btn_bound_rule);
        assertEquals("Must Take Data Below 30m", latestToast());
        click(R.id.btn_add_poi);
        // With the limit in place, the same place is refused and no capture starts.
        assertEquals("Maximum 30m From Your Location", latestToast());
    }

    // Job 10: in Indonesia the bound rule is refused and the 30 m limit stays.
    @Test
    public void boundRuleRefusedInIndonesia() {
        open(EMAIL, PASSWORD);
        camera(new LatLng(-6.908129 + 0.0009, 107.627894));
        click(R.id.btn_bound_rule);
        // In Indonesia the toggle is refused, and the check below shows the limit still applies.
        assertEquals("This features is no longer available in your country", latestToast());
        click(R.id.btn_add_poi);
        assertEquals("Maximum 30m From Your Location", latestToast());
    }

    // Job 11: a tap on a drawn place loads it (GET poi/{id}) and opens its detail screen.
    @Test
    public void tapPlaceOpensDetail() {
        TimeZone zone = TimeZone.getDefault();
        // With the zone fixed, the place's time is shown as the expected local time. The finally
        // block restores the previous zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            open(EMAIL, PASSWORD);
            // The seventh stub place is used for this test.
            JsonObject poi = backend.pois.get(6);
            poi.addProperty("image", "https://backend.example/upload/feed-1.jpeg");
            JsonArray c = poi.getAsJsonObject("location").getAsJsonArray("coordinates");
            // GeoJSON coordinates are ordered longitude then latitude, so index 1 is the latitude.
            LatLng at = new LatLng(c.get(1).getAsDouble(), c.get(0).getAsDouble());
            camera(at);
            String id = poi.get("_id").getAsString();
            // The map reports only features registered this way. The feature id is the place's
            // _id, which the app sends to the backend on a tap.
            map.addRenderedFeature("poi-id", Feature.fromGeometry(Point.fromLngLat(at.getLongitude(), at.getLatitude()), null, id));
            // click returns true when a feature was hit at that point.
            assertTrue(map.click(at));
            Intent detail = started(main, HistoryDetailActivity.class);
            HistoryItem item = detail.getParcelableExtra(HistoryDetailActivity.EXTRA_HISTORY);
            assertEquals("https://backend.example/upload/feed-1.jpeg", item.getPhoto());
            assertEquals("Jalan Dago No. 7", item.getAddress());
            Activity screen = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
            assertEquals("Rejected", text(screen, R.id.txt_feeds_title));
            // The label and the time are separated by a newline.
            assertEquals("Time : \n2024-05-07 15:42:00", text(screen, R.id.txt_feeds_time));
            assertEquals("Poin Id :\n" + id, text(screen, R.id.txt_id));
            assertEquals("Comment :\nPhoto is not clear", text(screen, R.id.txt_comment));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // Job 11: a tap beside every place does nothing; a place the server does not know toasts its message.
    @Test
    public void tapNothingOrUnknownPlace() {
        open(EMAIL, PASSWORD);
        LatLng at = new LatLng(-6.9, 107.62);
        camera(at);
        // The stub backend has no place with this id.
        map.addRenderedFeature("poi-id", Feature.fromGeometry(Point.fromLngLat(107.62, -6.9), null, "999999"));
        // 0.001 degrees south is about 111 m away, so nothing is hit and the click returns false.
        assertFalse(map.click(new LatLng(-6.901, 107.62)));
        assertTrue(map.click(at));
        waitFor(() -> "POI not found".equals(latestToast()));
        // Any starts that remain have no component, so no detail screen was opened.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    private void tab(int id, Class<?> fragment) {
        main.findViewById(R.id.bottom_nav).findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the add buttons' 300 ms animations end
        assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        assertEquals(id, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        if (fragment == HomeFragment.class) TestSupport.waitForHome(main); // left only once loaded
    }

    // Job 12: each tab opens its fragment; the maps tab shows a general collector's add buttons, the others hide them.
    @Test
    public void bottomNavigationTabs() {
        open(EMAIL, PASSWORD);
        tab(R.id.navigation_maps, MapsFragment.class);
        assertEquals(View.VISIBLE, visibility(R.id.btn_add_poi));
        assertEquals(View.VISIBLE, visibility(R.id.btn_add_pa));
        // The maps card is hidden on the maps tab and shown on the other tabs.
        assertEquals(View.GONE, visibility(R.id.card_maps));
        tab(R.id.navigation_achieve, AchieveFragment.class);
        assertEquals(View.GONE, visibility(R.id.btn_add_poi));
        assertEquals(View.GONE, visibility(R.id.btn_add_pa));
        assertEquals(View.VISIBLE, visibility(R.id.card_maps));
        tab(R.id.navigation_history, HistoryFragment.class);
        tab(R.id.navigation_account, AccountFragment.class);
        tab(R.id.navigation_home, HomeFragment.class);
        // The mid button's first tap opens the maps tab.
        click(R.id.btn_maps);
        // The maps fragment is now in the container and its tab is selected.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapsFragment);
        assertEquals(R.id.navigation_maps, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
    }

    // Job 12: the mid button tapped while the map style still loads opens the maps tab; the style then adds its layers.
    @Test
    public void mapsTabBeforeStyleLoads() {
        // The lifecycle stops after resume, without making the activity visible, so the mid button
        // is tapped while the style is still loading.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, logIn(EMAIL, PASSWORD))
                .create().start().postCreate(null).resume();
        main = c.get();
        main.findViewById(R.id.btn_maps).performClick();
        // The activity becomes visible only after the tap.
        c.visible();
        assertEquals(R.id.navigation_maps, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        // The pa layer appearing shows that the style finished and added its layers after the tab
        // had opened.
        waitFor(() -> map != null && map.getStyle() != null && map.getStyle().getLayer("pa-id") != null);
        assertNotNull(map.getStyle().getLayer("poi-id"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapsFragment);
    }

    // Job 12: the restart button of the error layout restarts the app at its launcher, which goes on to the map.
    @Test
    public void restartButton() {
        open(EMAIL, PASSWORD);
        click(R.id.btn_restart_app);
        Intent restart = started(main, LoginActivity.class);
        // Masking with both flags ignores any other flags while requiring both to be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The main screen finishes as the new task starts.
        assertTrue(main.isFinishing());
        Activity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        // With the stored login, the relaunched login screen goes straight on to the main screen.
        started(login, MainActivity.class);
    }

    // Job 12: a low rating opens the feedback form, whose text reaches the backend through sendReport.
    @Test
    public void lowRatingFeedback() {
        Context app = RuntimeEnvironment.getApplication();
        // Fine-location permission is granted before the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 7).commit(); // seventh session
        open(EMAIL, PASSWORD);
        RatingDialog rating = null;
        // The last RatingDialog among the shown dialogs is used.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof RatingDialog) rating = (RatingDialog) d;
        // A two-star rating shows the feedback form, as the next check confirms.
        rating.getRatingBarView().setRating(2);
        EditText form = rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback);
        assertEquals(View.VISIBLE, form.getVisibility());
        form.setText("Map is too slow");
        // The library's method name is spelled getFormSumbitTextView.
        rating.getFormSumbitTextView().performClick();
        waitFor(() -> "Thank you for your feedback".equals(latestToast()));
        // The stub keeps each feedback it receives in order, so this is the first one.
        JsonObject sent = backend.feedbacks.get(0);
        assertEquals("Map is too slow", sent.get("feedback").getAsString());
        assertEquals("Rating", sent.get("category").getAsString());
        // The report carries the account's backend _id as its user.
        assertEquals(backend.user(EMAIL).get("_id"), sent.get("user"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
