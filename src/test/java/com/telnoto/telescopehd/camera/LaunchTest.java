/*
 * Drives a first launch through Robolectric with one back camera: the manifest's launcher must be
 * Main_Activity, which finishes at once and starts Permissions_Activity. That screen asks for
 * three permissions and stays open, showing txtReason, when only one is granted. It asks again
 * from btnAllow, and once all are granted it finishes and starts Main_Activity. That second
 * Main_Activity keeps running with a GPUImageView as the first child of layRoot.
 */
package com.telnoto.telescopehd.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchAsksForPermissionsThenOpensTheCamera() {
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main_Activity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so by this point Main_Activity has already chosen
        // to finish and has started the intent read below.
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class, launch).setup().get();
        assertTrue(main.isFinishing());

        Intent next = shadowOf(main).getNextStartedActivity();
        Permissions_Activity permissions = Robolectric.buildActivity(Permissions_Activity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // Results go one per requested permission, in the same order. Only the first is granted,
        // so the screen must stay open and explain.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.txtReason).getVisibility());
        assertFalse(permissions.isFinishing());

        // The click must issue a fresh request; reading the last request again picks up its code
        // and list for the second answer.
        permissions.findViewById(R.id.btnAllow).performClick();
        request = shadowOf(permissions).getLastRequestedPermission();
        // Only this second round is granted through Device; the first round's partial answer went
        // to the callback alone.
        Device.grant(request.requestedPermissions);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());
        next = shadowOf(permissions).getNextStartedActivity();
        main = Robolectric.buildActivity(Main_Activity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
    }
}
