/*
 * Runs a full-screen camera screen that shows the live camera image through a GPUImageView filter
 * chain: a transform filter for digital zoom, then an exposure filter, then a movie writer that
 * records the filtered frames. Camera_Loader owns the hardware camera; onResume creates the
 * preview view, opens the camera and builds the filters, and onPause undoes this in reverse and
 * saves the user's settings. Zoom is split between the camera's own zoom ratios and extra scaling
 * of the preview. Accelerometer movement flags a refocus that a 500 ms timer carries out. Photos
 * and videos are saved to the public Pictures folder, registered with MediaStore and shown as a
 * gallery thumbnail, and interstitial ads are offered after captures and gallery visits.
 */
package com.telnoto.telescopehd.camera;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telnoto.telescopehd.camera.file_u.Camera_Loader;
import com.telnoto.telescopehd.camera.file_u.File_Manager;
import com.telnoto.telescopehd.camera.file_u.User_Defaults;
import com.telnoto.telescopehd.camera.whiteballance.EffectItem;
import com.telnoto.telescopehd.camera.whiteballance.EffectsContainer;
import com.telnoto.telescopehd.camera.whiteballance.EffectsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class Main_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    private static final String APP_API_KEY = "";
    private static final String LOCATION_CODE = "inapp";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Upper bound for exposureTo; the lower bound is the literal -2 there, so the exposure range
     * is -2 to 5.
     */
    private static final float TOTAL_EXP = 5f;
    /**
     * Highest combined zoom factor, hardware ratio times preview scale, that zoomTo and zoomIn
     * accept.
     */
    private static final float TOTAL_ZOOM = 35f;

    // Intersitial ad
    private static final long AdInterval = 1000 * 60;

    private long lastAdShown;

    private RelativeLayout layRoot;
    private ImageView imgFocus;
    private TextView txtFlash, txtZoom, txtExposure, txtAutoFocus, txtLightMode, txtDuration, txtInfo;
    private RelativeLayout dialogContainer;
    private Button btnSwitchCamera;
    private ImageView btnCapture;
    private ImageView imgGallery;
    private View viewAnim;
    private ImageView gridButton;
    private ImageView modeSwitch;

    private View topPanel;

    /**
     * Created in onCreate and cancelled only in onDestroy, so it outlives pause and resume; each
     * recording schedules a new tTask on it.
     */
    private Timer timerVideo;
    private TimerTask tTask;
    /**
     * Seconds of the current recording; incremented on the timer thread and set back to 0 by
     * stopVideoTimer.
     */
    private long duration = 0;
    /**
     * Counts recording ticks; its parity chooses which capture-button image is shown, so the
     * button blinks once a second.
     */
    private int recordingIndex;
    private View layInfo;

    /**
     * Set only after the camera has accepted the new flash mode, so it reflects what the camera
     * was last told.
     */
    private boolean isFlashOn;

    private GPUImageView mGPUImageView;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageTransformFilter scaleFilter;
    private GPUImageMovieWriter mMovieWriter;

    /**
     * Kept between -2 and TOTAL_EXP by exposureTo; restored from and saved to User_Defaults.
     */
    private float currentExp = 0.0f;
    /**
     * Part of the zoom done by scaling the preview; zoomTo first sets it to currentZoom and
     * updateZoom then reduces it to what the hardware zoom cannot cover.
     */
    private float currentScale = 1f;
    /**
     * Requested total zoom, kept between 1 and TOTAL_ZOOM.
     */
    private float currentZoom = 1f;

    private boolean isRecording;

    private boolean hasFlash;

    private OrientationEventListener myOrientationEventListener;
    private boolean isVideoMode;
    private boolean gridOn;

    private long lastCapture;

    private File recordFile;

    /**
     * Owns the Camera object; callers here check getCamera() for null before using it.
     */
    private Camera_Loader cameraLoader;
    private int screenWidth;
    private int screenHeight;

    private Handler focusHandler = new Handler();
    /**
     * Hides the focus indicator; touchFocus removes pending posts of it first so an earlier hide
     * cannot remove a newly shown indicator.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    private boolean autoFocusEnabled;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * Set on press and cleared on release by touchListener; touchedView keeps repeating its step
     * only while this is true.
     */
    boolean isPressed = false;
    /**
     * False until the first accelerometer reading, which seeds mLastX/Y/Z so the first event never
     * counts as movement.
     */
    private boolean mInitialized;
    private float mLastX = 0f, mLastY = 0f, mLastZ = 0;

    /**
     * Set by needFocus() when the device moves; the focus timer acts on it once lastNeedFocus is
     * more than 1000 ms old, so refocus waits for the device to be still for a second.
     */
    private boolean needFocus;
    private long lastNeedFocus;
    private Timer timer;
    /**
     * Bucketed device orientation written by the orientation listener.
     */
    private int screenDegree = 0;

    /**
     * Shared by the four zoom and exposure buttons: a press starts touchedView's repeat loop and a
     * release stops it; returning false leaves the event to the view's normal handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    touchedView(v);
                    break;
                case MotionEvent.ACTION_UP:
                    isPressed = false;
                    break;
            }
            return false;
        }
    };

    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * Increment for press-and-hold: it starts at 0.1 and grows by 0.1 on every 100 ms repeat, so
     * holding zoom-plus from 1.0 gives 1.1, 1.3, 1.6, 2.0 and so on; touchedView resets it to 0.1
     * after release.
     */
    float step = 0.1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape; phones keep the manifest orientation.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);



        // The first ad load starts here so that one may be ready by the first capture; onAdClosed
        // starts the next load straight away.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitial));

        // Create an ad request to load the ad.
        requestNewInterstitial();

        // Create an ad listener to get notified when ads are closed or fail to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });


        // Window features must be requested before setContentView adds content, so this stays
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_main);

        // Stores the display size, which startRecording later uses as the video width and height.
        initScreenSize();

        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);

        txtZoom = findViewById(R.id.txtZoom);
        txtExposure = findViewById(R.id.txtExposure);
        txtAutoFocus = findViewById(R.id.txtAutoFocus);
        txtLightMode = findViewById(R.id.txtLightMode);
        txtDuration = findViewById(R.id.txtDuration);
        dialogContainer = findViewById(R.id.dialogContainer);

        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        txtFlash = findViewById(R.id.txtFlash);
        btnCapture = findViewById(R.id.btnCapture);
        imgGallery = findViewById(R.id.imgGallery);
        modeSwitch = findViewById(R.id.modeSwitch);
        gridButton = findViewById(R.id.gridButton);
        topPanel = findViewById(R.id.topPanel);

        // Runs once after the first layout, when the text view has a measured height: the
        // autofocus icon is resized to that height with its aspect ratio kept, e.g. a 40x20
        // drawable in a 30 px tall view becomes 60x30 (integer math), and the listener then
        // removes itself.
        txtAutoFocus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                Drawable image = getResources().getDrawable(R.drawable.selector_af);
                int h =  txtAutoFocus.getMeasuredHeight();
                int h1 = image.getIntrinsicHeight();
                int w = h * image.getIntrinsicWidth() / h1;

                image.setBounds(0, 0, w, txtAutoFocus.getMeasuredHeight());
                txtAutoFocus.setCompoundDrawables(null, null, image, null);
                txtAutoFocus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        txtLightMode.setOnClickListener(this);
        txtAutoFocus.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        // These four buttons use the press-and-hold listener instead of click listeners so that
        // holding one keeps changing the value.
        findViewById(R.id.plusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.plusExposureButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusExposureButton).setOnTouchListener(touchListener);


        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new Camera_Loader(this);

        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // With fewer than two cameras there is nothing to switch to; INVISIBLE keeps the button's
        // layout space so nearby views do not move.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Turns the sensor angle into screenDegree buckets as coded below, e.g. 100 gives 90 and
        // 260 gives 270; -1 is the listener's unknown-orientation value and leaves screenDegree as
        // it was.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == -1)
                    return;

                if ((orientation >= 315) || (orientation < 45))
                    screenDegree = 0;
                else if ((orientation >= 45) && (orientation < 135))
                    screenDegree = 90;
                else if ((orientation >= 135) && (orientation < 225))
                    screenDegree = 0;
                else if ((orientation >= 225) && (orientation < 315))
                    screenDegree = 270;
            }
        };

        // Read by the flash button, which refuses to toggle when the device reports no flash.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Below API 18 the mode and grid buttons use their own click listeners
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both API branches restore the same settings; below API 18 the mode and grid buttons
            // get their own listeners, which also show a toast, while later versions send them
            // through onClick.
            timerVideo = new Timer();
            modeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRecording) {
                        isVideoMode = !isVideoMode;
                        updateModeButtons();
                        Toast.makeText(Main_Activity.this, "clicked", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridOn = !gridOn;
                    Toast.makeText(Main_Activity.this, "Grid Clicked", Toast.LENGTH_SHORT).show();
                    updateGridButton();
                }
            });

            // Defaults when nothing is saved yet: zoom and scale 1, exposure 0, autofocus on,
            // photo mode and grid on; saveUserDefaults writes these keys back on pause.
            currentZoom = User_Defaults.getFloat(this, "currentZoom", 1);
            currentScale = User_Defaults.getFloat(this, "currentScale", 1);
            currentExp = User_Defaults.getFloat(this, "currentExp", 0.0f);
            autoFocusEnabled = User_Defaults.getBoolean(this, "autoFocusEnabled", true);
            isVideoMode = User_Defaults.getBoolean(this, "isVideoMode", false);
            gridOn = User_Defaults.getBoolean(this, "gridOn", true);

            // Loader state is restored here, before onResume opens the camera.
            cameraLoader.restoreState(this);

            txtAutoFocus.setSelected(autoFocusEnabled);

            updateModeButtons();
            updateGridButton();
        } else {
            timerVideo = new Timer();
            modeSwitch.setOnClickListener(this);
            gridButton.setOnClickListener(this);

            currentZoom = User_Defaults.getFloat(this, "currentZoom", 1);
            currentScale = User_Defaults.getFloat(this, "currentScale", 1);
            currentExp = User_Defaults.getFloat(this, "currentExp", 0.0f);
            autoFocusEnabled = User_Defaults.getBoolean(this, "autoFocusEnabled", true);
            isVideoMode = User_Defaults.getBoolean(this, "isVideoMode", false);
            gridOn = User_Defaults.getBoolean(this, "gridOn", true);

            cameraLoader.restoreState(this);

            txtAutoFocus.setSelected(autoFocusEnabled);

            updateModeButtons();
            updateGridButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timerVideo is always created in onCreate, so it is non-null here; cancelling ends its
        // thread along with any running duration task.
        timerVideo.cancel();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause; the keys must match the ones read in onCreate or the settings will not
     * be restored.
     */
    private void saveUserDefaults() {
        User_Defaults.putFloat(this, "currentZoom", currentZoom);
        User_Defaults.putFloat(this, "currentScale", currentScale);
        User_Defaults.putFloat(this, "currentExp", currentExp);
        User_Defaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        User_Defaults.putBoolean(this, "isVideoMode", isVideoMode);
        User_Defaults.putBoolean(this, "gridOn", gridOn);

        cameraLoader.saveState(this);
    }

    /**
     * Called after the camera opens and after a camera switch, because white-balance support can
     * differ between cameras.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the mode and capture icons and shows topPanel only in video mode.
     */
    private void updateModeButtons() {
        if (isVideoMode) {
            modeSwitch.setImageResource(R.drawable.video_mode);
            btnCapture.setImageResource(R.drawable.video_button_background);
            topPanel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setImageResource(R.drawable.photo_mode);
            btnCapture.setImageResource(R.drawable.photo_button_background);
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the grid overlay up on each call and shows or hides it to match gridOn.
     */
    private void updateGridButton() {
        View layGrid = findViewById(R.id.gridLayout);
        if (gridOn) {
            gridButton.setImageResource(R.drawable.grid_on);
            layGrid.setVisibility(View.VISIBLE);
        } else {
            gridButton.setImageResource(R.drawable.grid_off);
            layGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new preview view on each resume; adding it at index 0 draws it beneath all other
     * children of layRoot, and onPause removes it again.
     */
    void initGpuImageView() {

        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        cameraLoader.setGpuImageView(mGPUImageView);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap-to-focus works only while autofocus is off; the view's own coordinates
                // describe the focus area and the raw screen coordinates place the indicator.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    float cx = event.getX();
                    float cy = event.getY();
                    float major = event.getTouchMajor();
                    float minor = event.getTouchMinor();

                    // The focus area is the finger's contact ellipse bounds centred on the tap,
                    // e.g. a tap at (200,300) with major 40 and minor 20 gives the rect
                    // (180,290,220,310).
                    Rect rect = new Rect((int) (cx - major / 2), (int) (cy - minor / 2), (int) (cx + major / 2), (int) (cy + minor / 2));
                    touchFocus(rect, new Point((int) x, (int) y));
                }
                return false;
            }
        });
    }


    /**
     * Chain order matters: frames are scaled, then exposure-adjusted, then handed to the movie
     * writer, so recordings include zoom and exposure. New filter objects replace the fields on
     * every resume, and the saved zoom and exposure are re-applied to them; zoomTo and exposureTo
     * depend on these fields being set.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    @Override
    protected void onPause() {
        // Order of teardown: the flash is turned off and any recording is finished while the
        // camera is still open, then the camera is released, the preview view removed and settings
        // saved.
        super.onPause();
        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();
        cameraLoader.releaseCamera();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);

        // All three permissions must be anything but denied; otherwise the permission screen is
        // opened and this activity finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            // Any failure during setup shows one toast; steps after the failing one, such as the
            // timers and sensor listener, are then not started.
            try {
                initGpuImageView();
                cameraLoader.openCamera();

                updateEffectButtons();
                setFilter();

                if (myOrientationEventListener.canDetectOrientation())
                    myOrientationEventListener.enable();

                startTimer();
                mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

                // Refreshes the thumbnail without the capture flash animation.
                displayImage(false);
                File_Manager.getInstance().initPhotosPaths();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            }
        } else {
            startActivity(new Intent(this, Permissions_Activity.class));
            finish();
        }
    }

    /**
     * Repeats every 100 ms through a posted Runnable while isPressed is true, growing step each
     * time; once ACTION_UP clears isPressed the next scheduled call resets step and stops the
     * chain.
     */
    private void touchedView(final View v) {
        if (isPressed) {
            switch (v.getId()) {
                case R.id.plusZoomButton:
                    zoomTo(currentZoom + step);
                    break;
                case R.id.minusZoomButton:
                    zoomTo(currentZoom - step);
                    break;
                case R.id.plusExposureButton:
                    exposureTo(currentExp + step);
                    break;
                case R.id.minusExposureButton:
                    exposureTo(currentExp - step);
                    break;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    step += 0.1;
                    touchedView(v);
                }
            }, 100);

        } else {
            step = 0.1f;
        }
    }

    /**
     * Clamps the requested zoom to 1..TOTAL_ZOOM, e.g. 40 becomes 35 and 0.8 becomes 1, then lets
     * updateZoom split it between the camera and the preview scale.
     */
    public void zoomTo(float level) {
        currentZoom = level;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1.0f) {
            currentZoom = 1.0f;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Clamps exposure to -2..TOTAL_EXP and sends it to the exposure filter before updating the
     * label.
     */
    public void exposureTo(float level) {
        currentExp = level;
        if (currentExp > TOTAL_EXP) {
            currentExp = TOTAL_EXP;
        } else if (currentExp < -2.0f) {
            currentExp = -2.0f;
        }
        exposureFilter.setExposure(currentExp);
        // The label reads "100%" when the shifted value maps to 100: at exposure 5,
        // (int)((5+2)*10) is 70 and 70*100/70 is 100. Any other value prints the exposure itself
        // with one decimal, e.g. 0 prints "0.0%".
        if (((int) ((currentExp + 2) * 10) * 100.0f / 70.0f) == 100.0f) {
            txtExposure.setText("100%");
        } else {
            txtExposure.setText(String.format(Locale.US, "%.1f%%", currentExp));
        }
    }

    /**
     * Shows the newest photo as a rounded thumbnail, or a fixed drawable when there is none; with
     * isNew it also fades viewAnim in over 200 ms and snaps it back to transparent when the fade
     * ends.
     */
    private void displayImage(boolean isNew) {
        String photoUri = File_Manager.getInstance().getLastPhotoUri();
        if (photoUri == null) {
            imgGallery.setImageResource(R.drawable.focus);
        } else {
            ImageLoader.getInstance().displayImage(photoUri, imgGallery, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.gallery_icon_radius))).build());
        }

        if (isNew) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCapture:
                // The loader is switched to the matching mode before each action; in photo mode an
                // ad is offered 500 ms after the capture starts.
                if (isVideoMode) {
                    cameraLoader.changeToVideo();
                    toggleRecording();
                } else {
                    cameraLoader.changeToPhoto();
                    capture();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            displayInterstitial();
                        }
                    }, 500);
                }
                break;
            case R.id.txtLightMode:
                showWBDialog();
                break;
            case R.id.btnSwitchCamera:
                // The torch is turned off first because it is a setting of the current camera;
                // zoom and the white-balance button are then re-applied for the new camera.
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    updateZoom();
                    updateEffectButtons();
                }
                break;
            case R.id.txtFlash:
                //Tell the user the device doesn't have flash
                if (!hasFlash) {
                    // Returns instead of breaking, so nothing else in onClick runs when there is
                    // no flash.
                    Toast.makeText(_Janvi_Application.getContext(),
                            "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.imgGallery:
                startActivity(new Intent(this, Gallery_Activity.class));
                displayInterstitial();
                break;
            case R.id.txtAutoFocus:
                // Turning autofocus off stops motion-triggered refocus and enables tap-to-focus on
                // the preview.
                autoFocusEnabled = !autoFocusEnabled;
                txtAutoFocus.setSelected(autoFocusEnabled);
                break;
            case R.id.modeSwitch:
                // The mode cannot change while a recording is running.
                if (!isRecording) {
                    isVideoMode = !isVideoMode;
                    updateModeButtons();
                }
                break;
            case R.id.gridButton:
                gridOn = !gridOn;
                updateGridButton();
                break;
        }
    }

    /**
     * Acts as a toggle: if the dialog is showing it is removed; otherwise one item is built for
     * each white-balance mode the camera supports.
     */
    private void showWBDialog() {
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
        } else if (getCamera() != null) {
            try {
                final Camera.Parameters parameters = getCamera().getParameters();

                List<String> wbs = parameters.getSupportedWhiteBalance();
                String currentWb = parameters.getWhiteBalance();

                if (wbs != null && wbs.size() > 0) {
                    List<EffectItem> items = new ArrayList<>();

                    for (String key : wbs) {
                        // Each mode key is looked up as a string resource with '-' replaced by
                        // '_', e.g. "cloudy-daylight" looks for "cloudy_daylight"; if no such
                        // resource exists the raw key is used as the label.
                        int resId = getResources().getIdentifier(key.replace('-', '_'), "string", getPackageName());

                        if (resId == 0) {
                            items.add(new EffectItem(key, key));
                        } else {

                            items.add(new EffectItem(key, getResources().getString(resId)));
                        }
                    }

                    // The current mode's position in the list marks the selected item; indexOf
                    // gives -1 when it is not listed.
                    EffectsContainer container = new EffectsContainer(items, wbs.indexOf(currentWb));

                    EffectsDialog dialog = new EffectsDialog();
                    dialog.setParentView(dialogContainer, container);
                    // The chosen mode is applied through the Parameters object read when the
                    // dialog opened, and also passed to cameraLoader.
                    dialog.setOnDismissListener(new EffectsDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(EffectItem item) {
                            try {
                                parameters.setWhiteBalance(item.getName());
                                cameraLoader.setCurrentWhiteBalance(item.getName());
                                getCamera().setParameters(parameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Torch mode keeps the light on continuously; if any call throws, isFlashOn and the button
     * stay unchanged.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);
                isFlashOn = true;

                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the flash is already recorded as off, so onPause and camera switching can
     * call it at any time.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);
                isFlashOn = false;

                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleButtonImage() {
        txtFlash.setSelected(isFlashOn);
    }

    /**
     * Cancels any earlier task, then ticks once a second after a one-second delay; the counter
     * changes on the timer thread and the views change on the UI thread.
     */
    void startVideoTimer() {
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new TimerTask() {
            @Override
            public void run() {
                duration++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the seconds into h:mm:ss, e.g. 3725 gives hours 1, minutes
                        // (3725-3600)/60 = 2 and seconds 5, shown as "01:02:05".
                        long hours = duration / 3600;
                        long minutes = (duration - (hours * 3600)) / 60;
                        long seconds = duration - ((hours * 3600) + (minutes * 60));
                        String minStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0) {
                            txtDuration.setText("00:" + minStr + ":" + secStr);
                        } else {
                            txtDuration.setText("0" + hours + ":" + minStr + ":" + secStr);
                        }

                        if (recordingIndex % 2 == 0) {
                            btnCapture.setImageResource(R.drawable.recording_button);
                        } else {
                            btnCapture.setImageResource(R.drawable.video_button);
                        }

                        recordingIndex++;
                    }
                });
            }
        };
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Always restores the idle capture image; the duration and label are reset only when a task
     * was running.
     */
    void stopVideoTimer() {
        btnCapture.setImageResource(R.drawable.video_button_background);
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * A missing storage permission triggers a request whose result handler calls capture again.
     * While recording the picture is taken at once; otherwise it waits for an autofocus pass
     * unless the camera is in continuous-picture mode, and it is taken whether focus succeeds or
     * fails, and also when reading the focus mode throws.
     */
    private void capture() {
        if (checkPermissionsForCapture() && getCamera() != null) {
            lastCapture = System.currentTimeMillis();
            if (isRecording) {
                takePicture();
            } else {
                try {
                    if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {
                        getCamera().autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }
                } catch (Exception e) {
                    takePicture();
                }
            }
        }
    }


    /**
     * Needs storage and audio permission; if they are missing a request is made and the result
     * handler calls toggleRecording again.
     */
    private void startRecording() {
        if (checkPermissionsForRecord()) {

            if (!isRecording && getCamera() != null) {
                recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
                if (recordFile == null) {
                    Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Set before the writer starts so that a second tap goes to stopRecording.
                isRecording = true;

                // The output size is the display size captured by initScreenSize in onCreate.
                mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);

                // Disable Buttons
                imgGallery.setEnabled(false);
                btnSwitchCamera.setEnabled(false);

                // Start video timer
                startVideoTimer();
            }
        }
    }

    /**
     * Clears isRecording first, then finishes the file and registers it with File_Manager; the
     * thumbnail is updated at once with the flash animation and again after one second.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
            //Adds the video file to the gallery
            File_Manager.getInstance().addVideo(recordFile);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);


            // Enable Buttons
            stopVideoTimer();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            //Sets ContentValues of the parameters of the video
            ContentValues values = new ContentValues(10);

            values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hashCode of the whole lowercased file path, and the display
            // name is the lowercased file name.
            values.put(MediaStore.Video.VideoColumns.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            values.put("_data", recordFile.getAbsolutePath());

            // Add to gallery
            addToGallery(recordFile, values);

        }
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Saves the filtered frame at the preview view's current size, named with the current
     * milliseconds, into a Pictures subfolder named after the app; the callback registers the file
     * with File_Manager and MediaStore.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.app_name), System.currentTimeMillis() + ".jpg", mGPUImageView.getWidth(), mGPUImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(final Uri uri) {
                File_Manager.getInstance().addPhoto(new File(uri.getPath()));
                displayImage(true);

                ContentValues values = new ContentValues(10);
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                values.put("_data", new File(uri.getPath()).getAbsolutePath());

                addToGallery(new File(uri.getPath()), values);
            }
        });
    }

    /**
     * Picks the video or image collection by the ".mp4" suffix; if the insert throws, the media
     * scanner is asked to index the file instead.
     */
    private void addToGallery(File file, ContentValues values) {
        boolean added;
        try {
            getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            added = true;
        } catch (Exception e) {
            added = false;
        }

        // Fall back to the media scanner when the direct insert failed
        if (!added) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Create a file for saving an image or video */
    private File getOutputMediaFile(int type, int index) {
        // Files go under the public Pictures directory in a folder named after the app; null is
        // returned when that folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timeStamp = sdf.format(new Date());
        // A non-zero index is appended straight after the timestamp, so index 2 gives
        // "VID_<timestamp>2.mp4"; startRecording passes 0.
        if (index != 0) {
            timeStamp += index;
        }
        File mediaFile;
        // Any type other than the two media constants gives null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; these three callbacks do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Adds level/100 to the zoom, e.g. level 50 adds 0.5, then clamps and updates the same way as
     * zoomTo.
     */
    public void zoomIn(float level) {
        currentZoom += level / 100.f;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1.0f) {
            currentZoom = 1.0f;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Sets the camera's zoom index for currentZoom and leaves any remaining factor to the
     * transform filter. With ratios [100,150,200,300], zoom 2.5 picks index 2 and a preview scale
     * of 1; zoom 10 matches no pair, picks the last index 3 and scales by 10/3.
     */
    private void updateZoom() {

        try {
            Camera.Parameters params = getCamera().getParameters();
            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // Without a ratio list a single 1x entry is used, so index 0 is the last entry and
                // the preview carries the whole zoom.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int index = getCurrentZoomIndex(zoomRatios);
                // The camera is updated only when the index actually changes.
                if (params.getZoom() != index) {
                    params.setZoom(index);
                    getCamera().setParameters(params);
                }

                // Beyond the camera's maximum optical zoom the rest is done by scaling the preview
                if (index < zoomRatios.size() - 1) {
                    currentScale = 1f;
                } else {
                    currentScale = currentZoom / (zoomRatios.get(index) / 100f);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A uniform scale matrix for the transform filter; the label shows the requested zoom, not
        // the hardware part.
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(m);

        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first i where ratio i is at most the zoom and ratio i+1 is at least it, so a
     * value on a boundary gets the lower index, e.g. zoom 1.5 with [100,150,200] gives 0. It
     * returns the last index when nothing matches, and 0 for a one-entry list because the loop
     * never runs.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            if (zoomRatios.get(i) / 100.0 <= currentZoom && currentZoom <= zoomRatios.get(i + 1) / 100.0) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }


    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Compares each axis with the previous reading; a change of more than 0.5 on any axis while
     * autofocus is on flags a refocus. The last values are updated on every event.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5))
            needFocus();

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The null check stops a second timer from starting; every 500 ms it checks on the UI thread
     * whether a flagged refocus has been quiet for more than one second. stopTimer sets it back to
     * null so the next resume can start a new one.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            if (needFocus && (now - lastNeedFocus > 1000)) {
                                autoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Focuses only in auto or macro mode, and needFocus is cleared only when a focus pass is
     * actually started, so in other modes the flag stays set. The result image is shown and hidden
     * again after one second.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    needFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a single focus area and switches the camera to auto focus mode without focusing at
     * once; the needFocus() call at the end lets the focus timer start the pass about a second
     * later.
     */
    private void touchFocus(Rect tfocusRect, Point location) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera().getParameters();
                // Cameras that report zero focus areas skip the area setup and show no indicator,
                // but still get the needFocus() flag below.
                if (parameters.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus area space
                    Rect targetFocusRect = new Rect();
                    // Integer mapping from view pixels to -1000..1000, e.g. in a 1000x2000 view
                    // the rect (180,290,220,310) becomes (-640,-710,-560,-690).
                    targetFocusRect.set(tfocusRect.left * 2000 / mGPUImageView.getWidth() - 1000, tfocusRect.top * 2000 / mGPUImageView.getHeight() - 1000, tfocusRect.right * 2000 / mGPUImageView.getWidth() - 1000, tfocusRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);

                    ArrayList<Camera.Area> focusList = new ArrayList<>();
                    // Weight 1000 is the highest weight Camera.Area allows.
                    Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
                    focusList.add(focusArea);

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusList);

                    getCamera().setParameters(parameters);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The margins place the indicator's top-left corner so that its centre lands
                    // on the raw touch point.
                    lp.setMargins(location.x - imgFocus.getWidth() / 2, location.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(lp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            needFocus();
        }
    }


    /**
     * Stores the screen size used for video recording
     **/
    public void initScreenSize() {
        // Reads the display size in pixels once; the values are not updated if the size changes
        // later.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Request code 100 here is matched in onRequestPermissionsResult, which retries capture when
     * granted.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
        return false;
    }

    /**
     * Request code 200 asks for storage and audio together; the result handler retries
     * toggleRecording when both are granted.
     */
    private boolean checkPermissionsForRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    200);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only if every result is granted; an empty result array leaves
        // isGranted true.
        boolean isGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (isGranted) {
                // Retried after one second and only if the preview view exists; a refusal instead
                // shows the info panel with an explanation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mGPUImageView != null)
                            capture();
                    }
                }, 1000);
            } else {
                txtInfo.setText(getString(R.string.capture_permission));
                layInfo.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 200) {
            if (isGranted) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mGPUImageView != null)
                            toggleRecording();
                    }
                }, 1000);
            } else {
                txtInfo.setText(getString(R.string.record_permission));
                layInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the info panel and opens the system settings page for this app so the user can grant
     * the refused permission.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);

        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }


    @Override
    public void onBackPressed() {
        // Back first closes the permission info panel and only leaves the activity when the panel
        // is hidden.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //Interstitial
    InterstitialAd mInterstitialAd;

    private void displayInterstitial() {

        //Check status in SharedPreferences
        // Ads are shown unless the "value" flag in this preferences file is false; it defaults to
        // true. When no ad is loaded yet, nothing is shown and a new load is started instead.
        SharedPreferences sharedPref = getApplication().getSharedPreferences("HayYaNaheaaa", MODE_PRIVATE);
        // The "value" flag defaults to true, so ads are offered until something writes false under
        // that key.
        boolean value = sharedPref.getBoolean("value", true);

        //If state is false then Don't display the Ad
        if (!value) {
            return;
        }

        //Checks state of the Interstitial Ads
        if (mInterstitialAd.isLoaded()) {
            //If an ad is loaded, show it
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    // Requests a new interstitial ad
    private void requestNewInterstitial() {
        // Each call builds a fresh default request; it is called from onCreate, after an ad closes
        // and when no ad is ready yet.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
