/*
 * Drives the android.hardware.Camera API for the camera screen. restoreState loads the saved id
 * and white balance. openCamera opens that camera, applies the mode and starts GPUImageView's
 * preview, and switchCamera or releaseCamera close it again. saveState writes both values back
 * through User_Defaults. setGpuImageView must come before openCamera, which dereferences the view.
 */
package com.telnoto.telescopehd.camera.file_u;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the device's cameras and feeds the open one to the GPU preview. The
 * chosen camera and white balance are kept across restarts.
 */
public class Camera_Loader {

    /**
     * Read once from the platform; switchCamera cycles ids modulo this count.
     */
    public int NumberOfCameras;
    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int cameraId;
    private String whiteBalance;

    public Camera_Loader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Opens the current camera and hands it to the preview, turned by the display's rotation and
     * mirrored when it faces the user. Throws when the camera does not exist or cannot be opened.
     */
    public void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);

        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedWhiteBalance();
        // A null or unsupported mode, such as one saved while another camera was open, leaves the
        // device's own default in place.
        if (modes != null && modes.contains(whiteBalance)) {
            params.setWhiteBalance(whiteBalance);
            camera.setParameters(params);
        }

        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Example: orientation 90 with the display at ROTATION_90 (degrees 90) gives 0 for a back
        // camera and 180 for a front one; adding 360 keeps the back result from going negative.
        int rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        gpuImageView.setUpCamera(camera, rotation, front, false);
    }

    public void releaseCamera() {
        // Does nothing when no camera is open; nulling the field lets getCamera and
        // supportWhiteBalance see that.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void switchCamera() {
        releaseCamera();
        // With two cameras, ids go 0, 1, 0 and so on.
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public boolean supportWhiteBalance() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    /**
     * Remembers the chosen mode, so that it is applied again whenever a camera opens.
     */
    public void setCurrentWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void changeToPhoto() {
        setRecordingHint(false);
    }

    public void changeToVideo() {
        setRecordingHint(true);
    }

    private void setRecordingHint(boolean hint) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Parameters report the hint as the string "true" or "false", so comparing strings skips a
        // setParameters call when nothing changes; a missing key reads null and always triggers
        // the write.
        if (!String.valueOf(hint).equals(params.get("recording-hint"))) {
            params.setRecordingHint(hint);
            camera.setParameters(params);
        }
    }

    public void saveState(Context context) {
        User_Defaults.putInt(context, "cameraId", cameraId);
        User_Defaults.putString(context, "whiteBalance", whiteBalance);
    }

    public void restoreState(Context context) {
        cameraId = User_Defaults.getInt(context, "cameraId", 0);
        whiteBalance = User_Defaults.getString(context, "whiteBalance", null);
    }
}
