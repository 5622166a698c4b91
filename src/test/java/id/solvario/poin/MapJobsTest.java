/*
 * Robolectric tests that drive the main map screen against a stub backend, from start-up through
 * tracking the user and collecting places and house numbers. Each test calls start, which logs in,
 * builds MainActivity, waits for the home tab and the map style, and keeps the controller,
 * activity and map in fields that the other helpers share. fix feeds a GPS location through the
 * shadow LocationManager, centre moves the camera target that the app records as the collected
 * point, and takePhoto answers the camera request with generated JPEG bytes. Assertions read the
 * backend's stored records, toasts, dialogs and a freshly loaded User. start must run before fix,
 * centre, takePhoto or openPaPopup, because they use main and map.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.EMAIL;
import static id.solvario.poin.TestSupport.PASSWORD;
import static id.solvario.poin.TestSupport.address;
import static id.solvario.poin.TestSupport.backend;
import static id.solvario.poin.TestSupport.latestToast;
import static id.solvario.poin.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.otaliastudios.cameraview.CameraView;
import id.solvario.poin.brain.GeoCodeUpdateCityService;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.model.User;
import id.solvario.poin.view.MainActivity;
import id.solvario.poin.view.fragments.HomeFragment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stub.backend.BackendServer;

/** Main screen (map) jobs 6-9: start, track, collect a place, collect a house number. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.FixedGeocoder.class, TestSupport.RealGetBitmap.class})
public class MapJobsTest {
    // Position of every simulated GPS fix. Tests shift only the latitude to move the camera south,
    // where 0.0001 degrees is about 11 m.
    private static final double LAT = -6.2, LNG = 106.8;
    private final Application app = RuntimeEnvironment.getApplication();
    // Set in setUp, and read afterwards to see the pois, pas, uploads and user records the app
    // sent.
    private BackendServer backend;
    // controller, main and map are set by start and stay null until it has run.
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MapboxMap map;

    @Before
    public void setUp() {
        backend = backend();
        // Granting fine location and enabling GPS lets the screen register for location updates
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void startLoadsStyleLayersFixReminderRatingAndChecksServer() throws Exception {
        // start returns only after the map style has loaded, so the style checks below do not race
        // the load.
        start(EMAIL, PASSWORD);
        Style style = map.getStyle();
        // The \A delimiter makes the Scanner return the whole resource as one token, so the loaded
        // style JSON must match the raw file exactly apart from outer whitespace.
        try (InputStream in = app.getResources().openRawResource(R.raw.classic1)) {
            assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim(), style.getJson().trim());
        }
        assertNotNull(style.getLayer("poi-id"));
        assertNotNull(style.getLayer("pa-id"));
        for (String pin : new String[]{"pin_point_collected", "pin_point_approved", "pin_point_selected"}) {
            assertNotNull(pin, style.getImage(pin));
        }
        // An accuracy of 7.6 m shows as "8", so the displayed accuracy is rounded up or to the
        // nearest whole metre.
        fix(LAT, LNG, 7.6f);
        assertEquals("8", ((TextView) main.findViewById(R.id.text_accuracy)).getText().toString());
        assertEquals(LAT, map.getLocationComponent().getLastKnownLocation().getLatitude(), 1e-9);
        assertTrue(map.getLocationComponent().isLocationComponentEnabled());

        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HomeFragment);

        // A reminder dialog is expected on entry, with a title taken from the reminder_title
        // string array.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        String title = ((TextView) reminder.findViewById(R.id.reminder_title)).getText().toString();
        assertTrue(title, Arrays.asList(app.getResources().getStringArray(R.array.reminder_title)).contains(title));
        // Pressing OK closes the reminder and toasts a greeting built from the logged-in user's
        // name.
        reminder.findViewById(R.id.btn_ok).performClick();
        assertFalse(reminder.isShowing());
        assertEquals("Hello Siti Rahma", latestToast().trim());

        // RatingDialog counts this session when it is built and asked to show
        assertEquals(2, app.getSharedPreferences("RatingDialog", 0).getInt("session_count", 1));
        // onResume's server check: the server answers, so the base URL is reset to the primary one
        waitFor(() -> "https://collector-api.example/api/".equals(user().getUserUrl()));
    }

    @Test
    public void reopenedMapsTabKeepsOneLocationRequestAndDestroyReleasesItAndReceiver() {
        start(EMAIL, PASSWORD);
        // This count is the baseline after the first opening of the maps tab. Reopening the tab
        // must not add a second request.
        int listeners = shadowOf(locationManager()).getLocationUpdateListeners().size();
        assertTrue(listeners > 0);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.navigation_maps);
        nav.setSelectedItemId(R.id.navigation_home);
        // The tab switch shows the home fragment asynchronously, so the test waits for it before
        // selecting maps again.
        TestSupport.waitForHome(main);
        nav.setSelectedItemId(R.id.navigation_maps);
        assertEquals(listeners, shadowOf(locationManager()).getLocationUpdateListeners().size());
        // After a full teardown, no location listener and no broadcast receiver may stay
        // registered with the application.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void serverCheckResetsByCountryOnlyWhenTheServerAnswers() {
        start("weiming@example.com", "weiming123");
        // For this user the check settles on the primary URL ending in api-mys, which is the reset
        // target for that user's country.
        waitFor(() -> "https://collector-api.example/api-mys/".equals(user().getUserUrl()));
        int[] finished = {0};
        // The listener counts finished requests to the offline host, so the test knows the failed
        // check has completed before it asserts.
        MySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().startsWith("https://offline.example/")) finished[0]++;
        });
        // The stored URL is switched to a host that does not answer. A pause and resume then
        // repeats the server check.
        prefs().edit().putString("user_url", "https://offline.example/api-mys/").commit();
        controller.pause().resume();
        waitFor(() -> finished[0] > 0);
        // Idling runs any main-thread callback the failed request posted. The stored URL must
        // still be the offline one, because a reset happens only when the server answers.
        shadowOf(getMainLooper()).idle();
        assertEquals("https://offline.example/api-mys/", user().getUserUrl());
    }

    @Test
    public void trackRecentresReportsLocationAndStoresCity() {
        start(EMAIL, PASSWORD);
        // An accuracy of 20 m is inside the range that makes tracking report the position.
        fix(LAT, LNG, 20f);
        main.findViewById(R.id.btn_track).performClick();
        assertEquals(LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.getLongitude(), 1e-9);
        JsonObject me = backend.user(EMAIL);
        // The position upload is asynchronous, so the test polls the backend's user record until
        // the latitude arrives.
        waitFor(() -> me.get("lat").getAsDouble() == LAT);
        assertEquals(LNG, me.get("lng").getAsDouble(), 1e-9);

        // The fixed geocoder answer must be set before the city service runs. Its second value is
        // what ends up as the stored city.
        TestSupport.FixedGeocoder.next = Collections.singletonList(address("Jl. Merdeka 1, Jakarta", "Kota Jakarta Pusat", "Gambir"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GeoCodeUpdateCityService.class.getName(), service.getComponent().getClassName());
        // The started service is only queued under Robolectric, so the test builds it from the
        // captured intent and runs handleIntent by hand.
        Robolectric.buildIntentService(GeoCodeUpdateCityService.class, service).create().handleIntent();
        assertEquals("Kota Jakarta Pusat", user().getCity());
    }

    @Test
    public void trackWithAccuracyOutsideFifteenToThirtyReportsNothing() {
        start(EMAIL, PASSWORD);
        // At 30 m the camera still recentres, but no city service starts, so tracking reports
        // nothing.
        fix(LAT, LNG, 30f);
        main.findViewById(R.id.btn_track).performClick();
        assertEquals(LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void collectPlaceUploadsPhotoAndStoresPlace() throws Exception {
        start(EMAIL, PASSWORD);
        fix(LAT, LNG, 7.6f);
        // The camera target, not the GPS fix, becomes the place's location.
        centre(LAT - 0.0001, LNG); // about 11 m south of the fix
        TestSupport.FixedGeocoder.next = Collections.singletonList(address("Jl. Merdeka 1, Jakarta", "Kota Jakarta Pusat", "Gambir"));
        int before = backend.pois.size();

        main.findViewById(R.id.btn_add_poi).performClick();
        byte[] jpeg = jpeg();
        takePhoto(jpeg);
        // The toast appears only after the upload and the save both finish.
        waitFor(() -> "Places Data Collected".equals(latestToast()));

        assertEquals(before + 1, backend.pois.size());
        JsonObject poi = backend.pois.get(before);
        String image = poi.get("image").getAsString();
        assertTrue(image, image.startsWith("https://") && image.endsWith(".jpeg"));
        // Uploads are keyed by the URL path starting at "/upload/", so the same substring looks up
        // the stored bytes.
        byte[] stored = backend.uploads.get(image.substring(image.indexOf("/upload/")));
        assertNotNull(stored);
        // The stored file begins with the JPEG start-of-image marker, so the photo bytes were
        // uploaded as a JPEG.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // The place's location is the camera target, while geolocation is the GPS fix, and geoacc
        // is the fix accuracy of 7.6 rounded to "8".
        assertPoint(poi.getAsJsonObject("location"), LNG, LAT - 0.0001);
        assertPoint(poi.getAsJsonObject("geolocation"), LNG, LAT);
        assertEquals("8", poi.get("geoacc").getAsString());
        assertEquals("Jl. Merdeka 1, Jakarta", poi.get("address").getAsString());
        assertEquals("Kota Jakarta Pusat", poi.get("city").getAsString());
    }

    @Test
    public void distanceRuleFollowsBoundRuleForPlacesAndHouseNumbers() {
        start("kanya@example.com", "kanya1234"); // Thailand, places collector
        fix(LAT, LNG, 8f);
        // For this user the first tap only opens the maps tab, and its permission request is
        // cleared below so that later checks see only camera requests.
        main.findViewById(R.id.btn_maps).performClick(); // first tap opens the maps tab
        shadowOf(getMainLooper()).idle();
        dropStarted(); // the maps tab's runtime permission request
        ShadowActivity shadow = shadowOf(main);

        // 0.00036 degrees is about 40 m, which is over the 30 m limit that applies while the bound
        // rule is off.
        centre(LAT - 0.00036, LNG); // about 40 m
        main.findViewById(R.id.btn_maps).performClick();
        assertEquals("Maximum 30m From Your Location", latestToast());
        shadowOf(getMainLooper()).idle();
        // A refused tap must not launch the camera.
        assertNull(shadow.getNextStartedActivityForResult());

        // Toggling the bound rule raises the limit, so the same 40 m offset now launches the photo
        // capture.
        main.findViewById(R.id.btn_bound_rule).performClick();
        main.findViewById(R.id.btn_maps).performClick();
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());

        // 0.0032 degrees is about 355 m, which exceeds even the raised 300 m limit.
        centre(LAT - 0.0032, LNG); // about 355 m
        main.findViewById(R.id.btn_maps).performClick();
        assertEquals("Maximum 300m From Your Location", latestToast());

        // Switching the collector status to "pa" makes the same button collect house numbers. The
        // 300 m refusal and the 40 m acceptance show that the same distance rule applies.
        prefs().edit().putString("collector_status", "pa").commit();
        main.findViewById(R.id.btn_maps).performClick();
        assertEquals("Maximum 300m From Your Location", latestToast());
        centre(LAT - 0.00036, LNG);
        main.findViewById(R.id.btn_maps).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edt_address_number));
    }

    @Test
    public void collectHouseNumberWithPhotoUploadsAndStoresIt() {
        Dialog popup = openPaPopup();
        int before = backend.pas.size();
        ((EditText) popup.findViewById(R.id.edt_address_number)).setText("12A");
        popup.findViewById(R.id.btn_add_photo).performClick();
        // The photo is taken inside the popup's camera, and the preview only becomes visible once
        // the capture completes.
        waitFor(() -> popup.findViewById(R.id.image_preview).getVisibility() == View.VISIBLE);

        popup.findViewById(R.id.btn_send_pa).performClick();
        EditText street = popup.findViewById(R.id.edt_address_street);
        // With the number set but the street empty, sending is refused with a field error and
        // nothing reaches the backend.
        assertEquals("Field can not be blank", String.valueOf(street.getError()));
        assertEquals(before, backend.pas.size());

        street.setText("Jl. Asia Afrika");
        popup.findViewById(R.id.btn_send_pa).performClick();
        waitFor(() -> backend.pas.size() > before && "House Number Data Collected".equals(latestToast()));
        JsonObject pa = backend.pas.get(before);
        assertEquals("12A", pa.get("number").getAsString());
        assertEquals("Jl. Asia Afrika", pa.get("address").getAsString());
        String image = pa.get("image").getAsString();
        assertNotNull(backend.uploads.get(image.substring(image.indexOf("/upload/"))));
        // As with places, location is the camera target and geolocation is the GPS fix.
        assertPoint(pa.getAsJsonObject("location"), LNG, LAT - 0.0001);
        assertPoint(pa.getAsJsonObject("geolocation"), LNG, LAT);
        // A successful send closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void houseNumberIsRequiredAndStreetFallsBackToGeocoderWithoutPhoto() {
        Dialog popup = openPaPopup();
        int before = backend.pas.size();
        EditText number = popup.findViewById(R.id.edt_address_number);
        popup.findViewById(R.id.btn_send_pa).performClick();
        assertEquals("Field can not be blank", String.valueOf(number.getError()));
        // The refused send leaves the send button visible, so the user can retry.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_send_pa).getVisibility());

        TestSupport.FixedGeocoder.next = Collections.singletonList(address("Jl. Dago 12, Bandung", "Kota Bandung", "Coblong"));
        number.setText("7");
        popup.findViewById(R.id.btn_send_pa).performClick();
        waitFor(() -> backend.pas.size() > before);
        JsonObject pa = backend.pas.get(before);
        assertEquals("7", pa.get("number").getAsString());
        // With no street typed, the street comes from the geocoder address up to its first comma:
        // "Jl. Dago 12, Bandung" gives "Jl. Dago 12".
        assertEquals("Jl. Dago 12", pa.get("address").getAsString());
        // Without a photo, image is sent as JSON null rather than left out.
        assertTrue(pa.get("image").isJsonNull());
    }

    @Test
    public void removedPhotoIsNotSentAndLeavingThePopupClosesTheCamera() {
        Dialog popup = openPaPopup();
        int before = backend.pas.size(), uploads = backend.uploads.size();
        ((EditText) popup.findViewById(R.id.edt_address_number)).setText("3");
        ((EditText) popup.findViewById(R.id.edt_address_street)).setText("Jl. Braga");
        popup.findViewById(R.id.btn_add_photo).performClick();
        waitFor(() -> popup.findViewById(R.id.image_preview).getVisibility() == View.VISIBLE);
        // A second tap on the photo button removes the taken photo, so neither an image nor an
        // upload is sent.
        popup.findViewById(R.id.btn_add_photo).performClick(); // takes the photo away again
        popup.findViewById(R.id.btn_send_pa).performClick();
        waitFor(() -> backend.pas.size() > before);
        assertTrue(backend.pas.get(before).get("image").isJsonNull());
        assertEquals(uploads, backend.uploads.size());

        main.findViewById(R.id.btn_add_pa).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        CameraView camera = again.findViewById(R.id.camera);
        // Opening the popup opens its camera, and a back press must both dismiss the dialog and
        // close the camera.
        assertTrue(camera.isOpened());
        again.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertFalse(camera.isOpened());
    }

    // --- helpers ---

    private Dialog openPaPopup() {
        start(EMAIL, PASSWORD);
        fix(LAT, LNG, 8f);
        centre(LAT - 0.0001, LNG);
        main.findViewById(R.id.btn_add_pa).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup.findViewById(R.id.edt_address_number));
        return popup;
    }

    private void start(String email, String password) {
        Intent open = TestSupport.logIn(email, password);
        // setup runs the activity through create, start, resume and visible, so the map and the
        // fragments are live.
        controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        main = controller.get();
        TestSupport.waitForHome(main);
        // Without this drain, takePhoto and the distance checks would pick up an older started
        // intent.
        dropStarted(); // the login's own start of this screen is still listed
        MapboxMap[] found = new MapboxMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> found[0] = m);
        // The MapboxMap callback and the style load are both asynchronous, so the test waits until
        // a map with a loaded style exists.
        waitFor(() -> found[0] != null && found[0].getStyle() != null);
        map = found[0];
    }

    // Pops started-for-result intents until the queue is empty. The loop has no body.
    private void dropStarted() {
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
    }

    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Both timestamps are set to now, so the fix carries current wall-clock and
        // elapsed-realtime times.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Idling the main looper delivers the simulated fix to the app's listeners before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private void centre(double lat, double lng) {
        // Zoom 18 and tilt 0 make a fixed camera whose target is the point the app collects.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(18).tilt(0).build()));
    }

    /** Plays the camera app: writes the JPEG at the Uri the app inserted and returns RESULT_OK. */
    private void takePhoto(byte[] jpeg) {
        ShadowActivity shadow = shadowOf(main);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        android.net.Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    private static byte[] jpeg() throws Exception {
        // A 64 by 48 RGB image with one red pixel, which ImageIO encodes as JPEG bytes.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void assertPoint(JsonObject point, double lng, double lat) {
        JsonArray c = point.getAsJsonArray("coordinates");
        // GeoJSON coordinates are compared in longitude-then-latitude order, with a tolerance of
        // 1e-6 degrees.
        assertArrayEquals(new double[]{lng, lat}, new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()}, 1e-6);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    // A new User is built on each call, so each poll in waitFor sees whatever init loads at that
    // moment.
    private User user() {
        User u = new User();
        u.init(app);
        return u;
    }
}
