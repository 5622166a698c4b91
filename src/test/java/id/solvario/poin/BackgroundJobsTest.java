package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static id.solvario.poin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import id.solvario.poin.brain.GeoCodeUpdateCityService;
import id.solvario.poin.brain.GeocodeIntentService;
import id.solvario.poin.model.HistoryItem;
import id.solvario.poin.view.HistoryDetailActivity;
import id.solvario.poin.view.MainActivity;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 22: GeoCodeUpdateCityService stores the city; GeocodeIntentService broadcasts the address to ResponseReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FixedGeocoder.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend();
    }

    /** Runs the next service the app started, which must be of the given class. */
    private void runStartedService(Class<? extends IntentService> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();
    }

    private String city() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("city", null);
    }

    /** The detail screen of a history entry at the given coordinates (it starts GeocodeIntentService). */
    private void openDetail(String lat, String lng) {
        HistoryItem item = new HistoryItem();
        item.setId("12");
        item.setCategory("Collected");
        item.setLat(lat);
        item.setLng(lng);
        Intent intent = new Intent(app, HistoryDetailActivity.class).putExtra(HistoryDetailActivity.EXTRA_HISTORY, item);
        Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup();
    }

    // The main screen starts GeoCodeUpdateCityService 3 s in; it stores the geocoder's sub-admin area as the city.
    @Test
    public void cityStoredFromGeocoder() {
        TestSupport.openMain(logIn(EMAIL, PASSWORD));
        assertEquals("Bandung", city());
        FixedGeocoder.next = Arrays.asList(address("Jalan Dago No. 1", "Kota Bandung", "Coblong"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        runStartedService(GeoCodeUpdateCityService.class);
        assertEquals("Kota Bandung", city());
    }

    // The detail screen's GeocodeIntentService broadcasts the address line, to this app only; ResponseReceiver toasts it.
    @Test
    public void addressBroadcastToReceiver() {
        FixedGeocoder.next = Arrays.asList(address("Jalan Braga No. 2", "Kota Bandung", "Sumur Bandung"));
        openDetail("-6.8996", "107.6203");
        runStartedService(GeocodeIntentService.class);
        assertEquals("Jalan Braga No. 2", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    // With no address from the geocoder, or one without a sub-admin area, the stored city stays.
    @Test
    public void noAddressKeepsCity() {
        TestSupport.openMain(logIn(EMAIL, PASSWORD));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(app).peekNextStartedService();
        runStartedService(GeoCodeUpdateCityService.class);
        assertEquals("Bandung", city());
        FixedGeocoder.next = Arrays.asList(address("Jalan Dago No. 1", null, "Coblong"));
        Robolectric.buildIntentService(GeoCodeUpdateCityService.class, started).create().handleIntent();
        assertEquals("Bandung", city());
    }
}
