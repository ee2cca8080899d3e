/*
 * Launches whichever activity the manifest marks as launcher, not a named class, on a fixed 360 by
 * 720 dp xhdpi screen with native graphics, so drawing yields real pixels. After start-up it
 * grants every permission of the last request and calls the activity's callback as the user would.
 * It then waits two seconds, draws the window's decor view into a bitmap of the view's size and
 * writes it as PNG.
 */
package com.ixreno.konshine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.Lamp;

/**
 * The app's start in its host here, Robolectric (run with `mvn -B test -Dtest=StartApp`): a phone with
 * Bluetooth on and the stand-in lamp switched on near it launches the manifest's launcher activity, the
 * user allows location when the app asks, and a picture of the screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is on before launch, so the app need not switch it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Lamp.switchOn("KS lamp", "A4:C1:38:00:00:01", -62, 101, Lamp.JDY19);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        // The launch intent names its class only as a string, so it is loaded by name, and
        // asSubclass throws if that class is no Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Focus is given as a shown window would have it; HomeTest expects the home screen's scan
        // only after focus.
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // the user allows what the app asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // asked is null when nothing was requested, and the grant step is then skipped.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        // The screen set by the qualifiers is 720 by 1440 pixels, 360 by 720 dp at xhdpi's factor
        // of 2.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // basedir is the project directory when Maven sets that property; otherwise the path is
        // relative to the working directory.
        File file = new File(System.getProperty("basedir", "."), "target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in " + file.getAbsolutePath());
    }
}
