/*
 * Runs the app once under Robolectric and saves a picture of its first screen. It starts the stub
 * backend, then asks the package manager for the activities of this package that answer MAIN with
 * LAUNCHER. It builds the first one through its full start-up and lets pending main-thread work
 * finish. It then draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package id.solvario.poin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stub.backend.BackendServer;

/** Starts the app under Robolectric (its host): the backend replacement, then the manifest's launcher activity, whose screen is written to target/screens/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity, so requests made during start-up have a server to reach.
        BackendServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match only. If the manifest declares no launcher, get(0) throws.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views are laid out
        // before drawing.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs the tasks posted during start-up, so the drawn screen reflects them.
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The qualifiers fix a 360 by 640 dp screen at xhdpi, two pixels per dp. The bitmap takes
        // the decor's measured size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output folder.
        File file = new File(System.getProperty("screens.dir", "target/screens"), "start.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its screen: " + file);
    }
}
