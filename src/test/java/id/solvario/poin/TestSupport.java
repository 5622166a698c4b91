package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.PicassoProvider;
import androidx.recyclerview.widget.RecyclerView;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.FeedsAdapter;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

/** Shared test plumbing: the backend replacement, waiting on Volley, device services played through shadows. */
public final class TestSupport {
    public static final String EMAIL = "collector@example.com";
    public static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /** The backend replacement, running and freshly seeded; Picasso's provider started as a device would; no geocoder answers. */
    public static BackendServer backend() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The request queue outlives a test: no late reply of an earlier test lands in this one.
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(r -> true);
        FixedGeocoder.reset();
        BackendServer backend = BackendServer.start();
        backend.reset();
        return backend;
    }

    /** Lays the list out in a short window and scrolls it step by step, so rows get recycled; each row on screen goes to the check. */
    public static void scrollRows(RecyclerView list, int height, int step, Consumer<View> check) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, height);
        for (int s = 0; s < 40; s++) {
            list.scrollBy(0, step);
            for (int i = 0; i < list.getChildCount(); i++) check.accept(list.getChildAt(i));
        }
    }

    /** Runs the main looper until the condition holds (Volley and Picasso deliver there). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen, as a user does; returns the intent that opens the main screen. */
    public static Intent logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_email_log_in)).setText(email);
        ((EditText) login.findViewById(R.id.edit_text_password_log_in)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // Started activities are listed app-wide: skip those started before (a sign-out's LoginActivity).
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    /** Builds the main screen from the login's intent and waits for its home tab to load, as a user does before leaving it. */
    public static MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForHome(main);
        return main;
    }

    /** Waits until the home tab's feeds have arrived (their skeleton gives way to the feeds list). */
    public static void waitForHome(MainActivity main) {
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView_feeds)).getAdapter() instanceof FeedsAdapter);
    }

    /** Text of the latest toast, custom view or plain. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) return text;
        View view = toast.getView();
        return view == null ? null : allText(view).trim();
    }

    /** All text under a view, joined by newlines. */
    public static String allText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** MediaStore.getBitmap that decodes the real stream (Robolectric's ignores the Uri). */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A geocoder whose answers the test sets. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        public static List<Address> next = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return new ArrayList<>(next.subList(0, Math.min(max, next.size())));
        }

        public static void reset() {
            next = new ArrayList<>();
        }
    }

    /** An address as the device geocoder gives it. */
    public static Address address(String line, String subAdmin, String locality) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setSubAdminArea(subAdmin);
        a.setLocality(locality);
        return a;
    }
}
