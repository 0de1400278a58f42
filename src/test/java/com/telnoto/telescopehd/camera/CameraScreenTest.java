/*
 * Drives Main_Activity under Robolectric against two fake cameras, one back and one front. It
 * checks preview, capture, recording, zoom, exposure, torch, switching, white balance, focus,
 * toggles, stored settings, permission prompts and interstitial loading. Each test builds the
 * screen with start(), acts through clicks, holds or direct callbacks, and advances the main
 * looper with Device.idle so posted and delayed work runs. The live camera is read from the
 * screen's Camera_Loader, and saved files are looked for in the app's Pictures folder.
 */
package com.telnoto.telescopehd.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telnoto.telescopehd.camera.file_u.Camera_Loader;
import com.telnoto.telescopehd.camera.file_u.File_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private ActivityController<Main_Activity> controller;
    private Main_Activity activity;

    @Before
    public void setUp() {
        // RECORD_AUDIO is left out here, so video capture asks for it unless a test grants it
        // first.
        Device.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Id 0 is the back camera, the one Camera_Loader opens by default, and stepping once
        // reaches the front one.
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private void start() {
        // setup() runs the screen through create, start and resume; the short idle then lets work
        // posted during start-up run.
        controller = Robolectric.buildActivity(Main_Activity.class).setup();
        activity = controller.get();
        Device.idle(100);
    }

    private void restart() {
        // The next screen is built without a saved instance bundle, so whatever survives has been
        // kept outside the activity.
        controller.pause().stop().destroy();
        start();
    }

    private Camera camera() {
        // Reads the private cameraLoader field by reflection; renaming that field breaks every
        // test that uses camera().
        Camera_Loader loader = ReflectionHelpers.getField(activity, "cameraLoader");
        return loader.getCamera();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        Device.idle(100);
    }

    private void hold(int id, long millis) {
        // A press lasting the given looper time, for buttons that keep acting while held; the 200
        // ms after release lets trailing work finish.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Device.idle(millis);
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Device.idle(200);
    }

    private File[] savedFiles() {
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // An empty array stands for a folder that was never created.
        return files == null ? new File[0] : files;
    }

    private int drawableId(int id) {
        // Tells icon states apart by the resource id the current drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewOpensWithTheCamera() {
        start();
        assertTrue(((ViewGroup) view(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("1.0x", text(R.id.txtZoom));
    }

    @Test
    public void previewToastsWhenNoCameraOpens() {
        // Without any camera info the open fails, so the screen must toast and hide the switch
        // button.
        ShadowCamera.clearCameraInfo();
        start();
        assertEquals("Failed to open the camera", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void photoIsSavedListedAndShownAsThumbnail() throws InterruptedException {
        start();
        click(R.id.btnCapture);
        // The shadow camera never focuses on its own, so the focus callback is fired here with
        // success.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        Device.idle(1000);

        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
        String uri = "file://" + files[0].getAbsolutePath();
        assertEquals(uri, File_Manager.getInstance().getLastPhotoUri());
        ImageView thumbnail = (ImageView) view(R.id.imgGallery);
        // ImageLoader decodes off the main thread, so the test polls for up to 100 × 50 ms,
        // running main-thread work each time, until the rounded thumbnail arrives.
        for (int i = 0; i < 100 && !(thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
            Thread.sleep(50);
            Device.idle(0);
        }
        assertTrue(thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The newest MediaStore insert must carry the saved file's path in its _data column.
        assertEquals(files[0].getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString("_data"));
    }

    @Test
    public void videoRecordsWithTimerUntilCaptureAgain() throws InterruptedException {
        // Granted before start, so recording can begin without a permission prompt.
        Device.grant(Manifest.permission.RECORD_AUDIO);
        start();
        click(R.id.modeSwitch);
        click(R.id.btnCapture);
        // Video mode sets the camera's recording hint, and the gallery shortcut stays disabled
        // until recording stops.
        assertEquals("true", camera().getParameters().get("recording-hint"));
        assertFalse(view(R.id.imgGallery).isEnabled());
        // Both real time and looper time move on by more than a second, so the timer must read
        // exactly one second.
        Thread.sleep(1500);
        Device.idle(100);
        assertEquals("00:00:01", text(R.id.txtDuration));

        click(R.id.btnCapture);
        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Videos go to MediaStore's video table, not the images one.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(1, File_Manager.getInstance().getFilesCount());
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertEquals("00:00:00", text(R.id.txtDuration));

        // Leaving the screen stops a recording as the second tap does.
        click(R.id.btnCapture);
        controller.pause().resume();
        assertEquals(2, File_Manager.getInstance().getFilesCount());
        assertTrue(view(R.id.imgGallery).isEnabled());
    }

    @Test
    public void zoomUsesHardwareStepsThenClampsAtOne() {
        start();
        hold(R.id.plusZoomButton, 1000);
        // After one second of holding, the label passes 4x while the camera sits at its last
        // hardware index 2, which Device maps to 4x.
        assertTrue(Float.parseFloat(text(R.id.txtZoom).replace("x", "")) > 4f);
        assertEquals(2, camera().getParameters().getZoom());
        // Three seconds of minus is more than enough to reach the bottom, which must stay at 1.0x
        // and index 0.
        hold(R.id.minusZoomButton, 3000);
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void exposureClampsBetweenMinusTwoAndFive() {
        start();
        hold(R.id.plusExposureButton, 2000);
        // Holding each button long enough reaches an end: the label reads 100% at the top and
        // -2.0% at the bottom.
        assertEquals("100%", text(R.id.txtExposure));
        hold(R.id.minusExposureButton, 3000);
        assertEquals("-2.0%", text(R.id.txtExposure));
    }

    @Test
    public void torchTogglesOrToastsWithoutFlash() {
        start();
        click(R.id.txtFlash);
        // The fake device has no flash feature at first, so the first tap must only toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The feature flag is set first, so the rebuilt screen finds flash available.
        restart();
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(view(R.id.txtFlash).isSelected());
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void switchOpensTheOtherCamera() {
        start();
        Camera back = camera();
        click(R.id.btnSwitchCamera);
        assertTrue(shadowOf(back).isReleased());
        // Switching from id 0 must release the back camera and open id 1, as (0 + 1) % 2 gives in
        // Camera_Loader.switchCamera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void whiteBalanceListPicksAndKeepsTheMode() {
        start();
        click(R.id.txtLightMode);
        ViewGroup container = (ViewGroup) view(R.id.dialogContainer);
        ListView list = (ListView) container.getChildAt(0);
        // Row 0 is "auto", the current mode Device gives each camera, so it starts checked; row 1
        // is "cloudy-daylight".
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);
        // Picking a row removes the list from its container, as EffectsDialog does, and sets the
        // mode on the camera.
        assertEquals(0, container.getChildCount());
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());

        // The device opens its camera with its own default again; the app applies the kept mode.
        camera().getParameters().setWhiteBalance("auto");
        restart();
        // Camera_Loader saved the mode and applies it again on open because the camera lists it as
        // supported.
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());

        click(R.id.txtLightMode);
        click(R.id.txtLightMode);
        // Tapping the button again while the list is shown leaves the container empty.
        assertEquals(0, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
    }

    @Test
    public void focusFollowsMovementOrTap() throws InterruptedException {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before start, so the screen can find an accelerometer when it
        // is created.
        sensors.addSensor(accel);
        start();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{0, 0, 0}).build());
        // Two readings 2 apart on x count as movement; after 1.7 s without more readings the
        // screen must ask the camera to focus.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{2, 0, 0}).build());
        Thread.sleep(1700);
        Device.idle(100);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(false, camera());
        // A failed focus result shows the failed-focus icon.
        assertEquals(R.drawable.focus_failed, drawableId(R.id.imgFocus));

        click(R.id.txtAutoFocus);
        assertFalse(view(R.id.txtAutoFocus).isSelected());
        View preview = ((ViewGroup) view(R.id.layRoot)).getChildAt(0);
        // With auto focus turned off, a tap at the preview's centre must show the focus ring and
        // set one focus area, the most Device allows.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
        assertEquals(View.VISIBLE, view(R.id.imgFocus).getVisibility());
        assertEquals(R.drawable.focus, drawableId(R.id.imgFocus));
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
    }

    @Test
    public void gridAndModeButtonsToggle() {
        start();
        // The grid shows by default and the top panel only in video mode.
        assertEquals(View.VISIBLE, view(R.id.gridLayout).getVisibility());
        click(R.id.gridButton);
        assertEquals(View.GONE, view(R.id.gridLayout).getVisibility());
        assertEquals(R.drawable.grid_off, drawableId(R.id.gridButton));

        assertEquals(View.GONE, view(R.id.topPanel).getVisibility());
        click(R.id.modeSwitch);
        assertEquals(View.VISIBLE, view(R.id.topPanel).getVisibility());
        assertEquals(R.drawable.video_mode, drawableId(R.id.modeSwitch));
    }

    @Test
    public void settingsComeBackAfterRestart() {
        start();
        // Half-second holds move zoom and exposure away from their defaults before every other
        // setting is flipped.
        hold(R.id.plusZoomButton, 500);
        hold(R.id.minusExposureButton, 500);
        click(R.id.txtAutoFocus);
        click(R.id.gridButton);
        click(R.id.modeSwitch);
        click(R.id.btnSwitchCamera);
        String zoom = text(R.id.txtZoom);
        String exposure = text(R.id.txtExposure);

        restart();
        assertEquals(zoom, text(R.id.txtZoom));
        assertEquals(exposure, text(R.id.txtExposure));
        assertFalse(view(R.id.txtAutoFocus).isSelected());
        assertEquals(View.GONE, view(R.id.gridLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.topPanel).getVisibility());
        // The back-to-front switch must survive too, reopening camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void deniedRecordPermissionExplainsAndOpensSettings() {
        start();
        click(R.id.modeSwitch);
        click(R.id.btnCapture);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // RECORD_AUDIO was not granted in setUp, so capture in video mode asks with request code
        // 200; the test answers as the user would.
        assertEquals(200, request.requestCode);
        activity.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.record_permission), text(R.id.txtInfo));

        // Back first closes the info panel and must not leave the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.layInfo).getVisibility());
        assertFalse(activity.isFinishing());

        // A refusal under request code 100 shows the capture explanation instead.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.capture_permission), text(R.id.txtInfo));
        ((ViewGroup) view(R.id.layInfo)).getChildAt(1).performClick();
        // The panel's second child opens this app's details page in system settings and hides the
        // panel.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        assertEquals(View.GONE, view(R.id.layInfo).getVisibility());
    }

    @Test
    public void interstitialIsAskedForUnlessTurnedOff() {
        start();
        final int[] failedLoads = {0};
        // Each load attempt in this test fails, so counting failures counts attempts.
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failedLoads[0]++;
            }
        });
        click(R.id.imgGallery);
        assertEquals(Gallery_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, failedLoads[0]);

        // With the flag stored as false under this key, opening the gallery again must not try
        // another load.
        RuntimeEnvironment.getApplication().getSharedPreferences("HayYaNaheaaa", 0).edit().putBoolean("value", false).commit();
        click(R.id.imgGallery);
        assertEquals(1, failedLoads[0]);
    }
}
