/*
 * Test helper that sets up the fake device through Robolectric shadows. grant adds runtime
 * permissions, addCamera registers a camera with fixed parameters, and idle runs the main looper
 * forward.
 */
package com.telnoto.telescopehd.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * The host's part for the tests and the start: the device's cameras, the user's permission grants
 * and the passing of time on the main thread.
 */
final class Device {

    /**
     * The three the permission screen asks for plus RECORD_AUDIO, for tests that need every grant.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private Device() {
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Adds a camera facing that way, with zoom ratios 1x, 2x and 4x, auto focus and two white balance
     * modes, "auto" being the current one.
     */
    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to store its parameters and is released at once, leaving it
        // free for the app to open.
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        // Ratios are in hundredths, one per zoom index from 0 to max-zoom, so index 2 is 4x.
        params.set("zoom-ratios", "100,200,400");
        params.set("max-zoom", "2");
        params.set("zoom", "0");
        params.set("focus-mode", "auto");
        params.set("max-num-focus-areas", "1");
        params.set("whitebalance-values", "auto,cloudy-daylight");
        params.set("whitebalance", "auto");
        camera.setParameters(params);
        camera.release();
    }

    static void idle(long millis) {
        // Advances the main looper clock by that many milliseconds and runs every task that falls
        // due, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
