/*
 * Walks the app's screens as a chain of intents. Each pass turns the intent's component name into
 * an Activity class, builds it through setup(), answers any pending permission request with every
 * permission granted, then takes the next intent that names a component. The loop ends on the
 * first screen that starts nothing more, so activity is left holding the last screen. After
 * Device.idle(100), the latest toast text, if there is one, is added to that screen's printed
 * name.
 */
package com.telnoto.telescopehd.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp`. It launches the manifest's launcher activity in
 * Robolectric on a device with a back and a front camera, follows each screen that the app starts, lets
 * the user allow the permissions a screen asks for, and prints which screen came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Class.forName throws when the name is not on the classpath, and asSubclass throws
            // ClassCastException when the class is not an Activity, so either one stops the run.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Started " + screen.getSimpleName());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Only a screen that stays open gets an answer; getLastRequestedPermission returns
            // null when the screen asked for nothing.
            if (request != null && !activity.isFinishing()) {
                System.out.println("It asks for " + Arrays.toString(request.requestedPermissions) + "; the user allows them");
                Device.grant(request.requestedPermissions);
                // The array holds one GRANTED entry per requested permission; three names give
                // {GRANTED, GRANTED, GRANTED}, the shape the callback gets from the system.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // Skips what has no component, such as the system's permission dialog, answered above.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        Device.idle(100);
        System.out.println("Screen up: " + activity.getClass().getSimpleName()
                + (ShadowToast.getTextOfLatestToast() == null ? "" : " (\"" + ShadowToast.getTextOfLatestToast() + "\")"));
    }
}
