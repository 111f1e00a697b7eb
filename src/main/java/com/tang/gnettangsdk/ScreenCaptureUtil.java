/*
 * Captures screen frames as Bitmaps in one of two ways and keeps all of its state in static
 * fields. The phone path (startCapture) mirrors the default display through a MediaProjection into
 * a VirtualDisplay that draws into an ImageReader. The box path (startCaptureOnBox) opens a camera
 * by id on its own looper thread and points a repeating preview request at an ImageReader.
 * getBitmap pulls the newest image, strips its row padding and keeps a copy for reuse. On a box it
 * also passes a copy through a one-slot queue to a preview ImageView on that view's thread. A
 * start method must run before getBitmap or getOrientation, and stopCapture tears down whichever
 * path mDeviceType records.
 */
package com.tang.gnettangsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ScreenCaptureUtil {

    /** log tag */
    private static String TAG = ScreenCaptureUtil.class.getSimpleName();
    /** virtual display name */
    private static String VIRTUAL_DISPLAY_NAME = ScreenCaptureUtil.class.getSimpleName();
    /** sdk status ok flag */
    private static int S_OK = 0;
    /** sdk status not ok flag */
    private static int S_FALSE = 1;

    /**
     * Written only by mVirtualDisplayCallback and read only in the debug log of
     * acquireAndConvertImageToBitmap.
     */
    private enum VirtualDisplayStatus {
        PAUSED,
        RESUMED,
        STOPPED
    }
    /**
     * Set by whichever start method ran last; stopCapture, getOrientation and getBitmap branch on
     * it.
     */
    private enum DeviceType {
        PHONE,
        BOX
    }

    // assist flag, debug mode
    private static boolean debug = false;
    // assist flag, save bitmap to local storage
    private static boolean saveBitmapLocal = false;

    // bitmap holder, preview purpose
    private static Bitmap previewBitmap;
    /**
     * Briefly holds the bitmap an ImageView was showing so it can be recycled once the view has
     * been given a newer one.
     */
    private static Bitmap lastPreviewBitmap;

    // camera capture screen, capture target surfaces
    private static List<Surface> surfaces;

    // system capture screen, virtual display related fields
    private static MediaProjectionManager mMediaProjectionManager;
    private static MediaProjection mMediaProjection;
    private static VirtualDisplay mVirtualDisplay;
    /**
     * Records pause, resume and stop events of the virtual display into mVirtualDisplayStatus.
     */
    private static VirtualDisplay.Callback mVirtualDisplayCallback;

    // system capture screen, image reader related fields
    private static ImageReader imageReader01, imageReader02;
    /**
     * Reader that frames are taken from: one of the two phone readers, or on a box a third reader
     * created on the camera thread.
     */
    private static ImageReader mCurrentImageReader;

    // system capture screen, screen dimensions and screen density
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static int mScreenDensity;

    // camera capture screen, capture session and request
    private static CameraCaptureSession mCameraCaptureSessionOnBox;
    private static CaptureRequest.Builder mPreviewRequestBuilderOnBox;

    // camera capture screen, camera related fields
    private static CameraDevice mCameraDeviceOnBox;
    private static CameraManager mCameraManagerOnBox;
    private static String mCameraIdOnBox;
    /**
     * Target box screen size as passed to startCaptureOnBox; used to size the box ImageReader.
     */
    private static int mDesktopScreenWidth;
    private static int mDesktopScreenHeight;

    // system capture screen, base state holder
    private static VirtualDisplayStatus mVirtualDisplayStatus;
    private static DeviceType mDeviceType;

    /**
     * Counts getBitmap calls since the last start; getBitmap uses it to choose which frames
     * saveBitmap writes when saveBitmapLocal is set.
     */
    private static int mBitmapIndex;
    /**
     * A new latch with count 1 is made on each box start; the caller blocks on it while the camera
     * thread opens the camera, and it is counted down once with the outcome.
     */
    private static CountDownLatch mCountDownLatch;
    /**
     * Outcome handed from the camera thread to startCaptureOnBox; it starts as S_FALSE so a
     * timeout reports failure.
     */
    private static int mOpenCameraResult;
    /**
     * Guards that make repeated start calls return S_OK at once; they are cleared on stop or on a
     * failed box open.
     */
    private static boolean isMobileCaptureStarted;
    private static boolean isBoxCaptureStarted;
    private static boolean isBoxPreviewStarted;

    // handler of the background camera thread
    private static Handler mHandler;

    // interactive field
    private static Context mContext;
    /**
     * Permission result Intent stored so setUpMediaProjection can build the projection from it.
     */
    private static Intent mResultData;
    private static View mBoxPreviewView;

    // system capture screen, max capture resolution
    private final static int MAX_LOWER = 720;
    private final static int MAX_UPPER = 1280;

    // system capture screen, capture bitmap
    private static Bitmap bitmap;

    /**
     * Capacity 1, so at most one preview bitmap waits for the UI thread; updatePreviewBitmap adds
     * a new one only after the previous one has been taken.
     */
    private static LinkedBlockingQueue<Bitmap> linkedBlockingQueue = new LinkedBlockingQueue<>(1);

    // last captured bitmap, reused when no new image is available
    private static Bitmap lastBitmap;
    /**
     * Time of the last real frame or of the last reuse of lastBitmap; it limits reuse to about
     * once per second.
     */
    private static long lastTime;
    /**
     * oldOrientation is the orientation that mScreenWidth and mScreenHeight describe;
     * currentOrientation is the one the virtual display was last sized for; newOrientation holds
     * the latest reading.
     */
    private static int newOrientation, oldOrientation;
    private static int currentOrientation;

    /**
     * check usage stats permission
     * @return true if usage stats access is allowed
     */
    private static boolean hasPermission() {
        // On API 19 itself mode is forced to 0, which equals AppOpsManager.MODE_ALLOWED, so the
        // check passes without a query; above 19 the usage stats op is checked for this app's uid
        // and package; below 19 the result is false.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                int mode = Build.VERSION.SDK_INT > 19 ? appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                    mContext.getPackageName()) : 0;
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        }
        return false;
    }

    /**
     * get package name of the current top app
     * @param context
     * @return package name, empty if unknown
     */
    private static String getTopApp(Context context) {
        // Below API 23 the answer comes from process importance; from 23 on it comes from usage
        // statistics.
        if (Build.VERSION.SDK_INT < 23) {
            return getTopApp5(context);
        } else {
            return getTopApp6(context);
        }
    }

    private static String getTopApp5(Context context) {
        String TopActivity = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Returns the first package of the first process marked IMPORTANCE_FOREGROUND, so when
            // several processes match, the order of the list decides.
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if ( runningProcesses != null ) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    // 判断前台进程
                            if (processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                return processInfo.pkgList[0];
                            }
                        }
                }
            } catch (Exception e) {}
        // Reached only when no foreground process was found, so the log shows the empty default.
        Log.i(TAG, "top running app is : " + TopActivity);
        return TopActivity;
    }


    private static String getTopApp6(Context context) {
        String strRet = "";
        //noinspection ResourceType
        if (Build.VERSION.SDK_INT >= 21) {
            // "usagestats" is the value of Context.USAGE_STATS_SERVICE; the query covers the last
            // 60 seconds.
            UsageStatsManager sUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            if (sUsageStatsManager != null) {
                long ts = System.currentTimeMillis();
                List<UsageStats> aList = sUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts - 60 * 1000, ts);
                Log.i(TAG, "Running app number in last 60 seconds : " + aList.size());
                if ((aList != null) && !(aList.isEmpty())) {
                    int topIdx = 0;
                    // Linear scan for the entry with the largest getLastTimeUsed; ties keep the
                    // earlier index. Example: times [5, 9, 9] select index 1.
                    for (int idx=0; idx<aList.size(); idx++) {
                        if (aList.get(idx).getLastTimeUsed() > aList.get(topIdx).getLastTimeUsed())
                            topIdx = idx;
                    }
                    strRet = aList.get(topIdx).getPackageName();
                }
                Log.i(TAG, "top running app is : " + strRet);
            }
        }
        return strRet;
    }

    /**
     * set up virtual display and image reader
     */
    private static void setUpVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Status updates go only into mVirtualDisplayStatus; nothing else reacts to them.
            mVirtualDisplayCallback = new VirtualDisplay.Callback() {

                @Override
                public void onPaused() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.PAUSED;
                }

                @Override
                public void onResumed() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.RESUMED;
                }

                @Override
                public void onStopped() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.STOPPED;
                }
            };

            // Requires initImageReader and setUpMediaProjection to have run first. imageReader01
            // was created with mScreenWidth as its width, so at start this normally selects
            // imageReader01.
            if (mScreenWidth == imageReader01.getWidth()) {
                setCurrentImageReader(imageReader01);
            } else {
                setCurrentImageReader(imageReader02);
            }

            // AUTO_MIRROR makes the virtual display mirror the default display, and its frames
            // land in the surface of the chosen reader at the scaled size and density.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(VIRTUAL_DISPLAY_NAME, mScreenWidth, mScreenHeight,
                    mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mCurrentImageReader.getSurface(), mVirtualDisplayCallback, null);
        }
    }

    /**
     * set up media projection
     */
    private static void setUpMediaProjection() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The projection is created only once and reused by later starts until
            // stopScreenCapture stops it and sets it to null; it is built from the stored
            // permission Intent with RESULT_OK.
            if (null == mMediaProjection) {
                mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData);
            }
        }
    }


    /**
     * set system capture screen resolution, max resolution set to MAX_LOWER and MAX_UPPER
     * @param screenWidth raw screen width
     * @param screenHeight raw screen height
     * @param screenDensity raw screen density
     */
    private static void scaleCapture(int screenWidth, int screenHeight, int screenDensity) {
        String msg = String.format(Locale.getDefault(),
                "scaleCapture screenWidth=%d screenHeight=%d screenDensity=%d",
                screenWidth, screenHeight, screenDensity);
        GNetTangLogger.info(msg);
        // When neither side exceeds its cap, the fields are left as the caller set them. Example
        // 1080 x 2340 at 440 dpi: both sides exceed and 2340/1080 = 2.17 >= 1.78, so the short
        // side becomes 1280*1080/2340 = 590 and the result is 590 x 1280 at (590/1080)*440 = 240
        // dpi.
        int highset = Math.max(screenWidth, screenHeight);
        int lowest = Math.min(screenWidth, screenHeight);
        if (highset > MAX_UPPER || lowest > MAX_LOWER) {
            int newLowest = MAX_LOWER;
            int newHighest = MAX_UPPER;

            // When both sides exceed, the ratio decides which cap binds. Example 1920 x 1200: 1.6
            // < 1.78, so the long side becomes 720*1920/1200 = 1152 and the result is 1152 x 720.
            if (highset > MAX_UPPER && lowest > MAX_LOWER) {
                if ((float) highset / lowest >= (float) MAX_UPPER / MAX_LOWER) {
                    newLowest = MAX_UPPER * lowest / highset;
                } else {
                    newHighest = MAX_LOWER * highset / lowest;
                }
            } else if (highset > MAX_UPPER) {
                newLowest = MAX_UPPER * lowest / highset;
            } else {
                newHighest = MAX_LOWER * highset / lowest;
            }

            // Both sides are rounded down to even values.
            if (newHighest % 2 != 0) {
                newHighest--;
            }
            if (newLowest % 2 != 0) {
                newLowest--;
            }

            // The scaled long side goes to whichever raw side was longer. When width equals
            // height, both fields take newLowest.
            mScreenWidth = screenWidth > screenHeight ? newHighest : newLowest;
            mScreenHeight = screenHeight > screenWidth ? newHighest : newLowest;
            // Density is scaled by the width ratio so the mirrored content keeps its proportions.
            mScreenDensity = (int) (((float) mScreenWidth / screenWidth) * screenDensity);
            msg = String.format(Locale.getDefault(),
                    "scaleCapture mScreenWidth=%d mScreenHeight=%d mScreenDensity=%d",
                    mScreenWidth, mScreenHeight, mScreenDensity);
            GNetTangLogger.info(msg);
        }
    }

    /**
     * set current image reader
     * @param imageReader switch image reader value
     */
    private static void setCurrentImageReader(ImageReader imageReader) {
        mCurrentImageReader = imageReader;
    }

    /**
     * screen capture start
     * @param context interactive context, if start with {@link ViewGroup}, use '{@link ViewGroup#getContext()}' to instead
     * @param mpm {@link MediaProjectionManager} instance which been get in special way
     * @param resultData interactive result data, after interaction with user whom want to get authorization to screen capture
     * @return S_OK
     * you must note: that interactive operations should be done
     * before you start screen capture. Following is the operating example on the screen with activity:
     *
     * <pre><code>
     *  mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
     *  // create intent with string 'Manifest.permission.PROJECT_MEDIA'
     *  Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
     *  startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
     * </code></pre>
     *
     * after get result with 'Activity#onActivityResult', do as following code:
     * <pre><code>
     *  public void onActivityResult(int requestCode, int resultCode, Intent data) {
     *  ......
     *      if (requestCode != REQUEST_CODE) {
     *          Log.e(TAG, "Unknown request code: " + requestCode);
     *          return;
     *      }
     *      if (resultCode != RESULT_OK) {
     *          Toast.makeText(this,
     *                  "User denied screen sharing permission", Toast.LENGTH_SHORT).show();
     *          return;
     *      }
     *      // use resultCode, data with sdk method for screen capture
     *      ScreenCaptureUtil.startCapture(this, mMediaProjectionManager, data);
     *  ......
     *   }
     * </code></pre>
     */
    public static int startCapture(Context context, MediaProjectionManager mpm, Intent resultData) {
        String msg = String.format(Locale.getDefault(),
                "startCapture context=%s mpm=%s", context, mpm);
        GNetTangLogger.info(msg);
        // A second call while capture runs returns S_OK without taking the new context, manager or
        // Intent.
        if (isMobileCaptureStarted) {
            return S_OK;
        } else {
            isMobileCaptureStarted = true;
        }
        mDeviceType = DeviceType.PHONE;
        mMediaProjectionManager = mpm;
        mContext = context;
        mResultData = resultData;
        DisplayMetrics metrics = new DisplayMetrics();
        // If no WindowManager is returned, the metrics stay at their zero defaults.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display defaultDisplay = manager.getDefaultDisplay();
            defaultDisplay.getMetrics(metrics);
        }
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
        // Capture dimensions are capped first, and oldOrientation then records the orientation
        // these dimensions belong to.
        scaleCapture(mScreenWidth, mScreenHeight, mScreenDensity);
        oldOrientation = context.getResources().getConfiguration().orientation;
        currentOrientation = oldOrientation;
        // The order matters: the readers must exist before setUpVirtualDisplay reads the width of
        // imageReader01, and the projection must exist before it creates the virtual display.
        initImageReader();
        setUpMediaProjection();
        setUpVirtualDisplay();
        mBitmapIndex = 0;
        // S_OK is returned whatever happened during setup.
        return S_OK;
    }

    private static void initImageReader() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Each reader is created only if absent; closeImageReader nulls them, so the next
            // start rebuilds them at the new size. imageReader01 is width x height, imageReader02
            // is height x width, and each holds up to 2 images.
            if (null == imageReader01) {
                imageReader01 = ImageReader.newInstance(mScreenWidth,
                    mScreenHeight, PixelFormat.RGBA_8888, 2);
            }
            if (null == imageReader02) {
                imageReader02 = ImageReader.newInstance(mScreenHeight,
                    mScreenWidth, PixelFormat.RGBA_8888, 2);
            }
        }
    }

    private static void closeImageReader() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (null != imageReader01) {
                imageReader01.close();
                imageReader01 = null;
            }
            if (null != imageReader02) {
                imageReader02.close();
                imageReader02 = null;
            }
            // mCurrentImageReader refers to one of the readers above; it is closed and nulled so
            // that acquireAndConvertImageToBitmap returns null from then on.
            if (null != mCurrentImageReader) {
                mCurrentImageReader.close();
                mCurrentImageReader = null;
            }
        }
    }

    /**
     * start system capture screen target box
     * @param context interactive sdk context
     * @param deviceId which device will be connect
     * @param width target box screen width
     * @param height target box screen height
     * @return sdk status
     */
    public static int startCaptureOnBox(Context context, String deviceId, int width, int height) {
        String msg = String.format(Locale.getDefault(),
                "startCaptureOnBox deviceId=%s dsWidth=%d dsHeight=%d isBoxCaptureStarted=%s",
                deviceId, width, height, isBoxCaptureStarted);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);
        // A second call while a box capture runs returns S_OK without reopening the camera.
        if (isBoxCaptureStarted) {
            return S_OK;
        } else {
            isBoxCaptureStarted = true;
        }
        mContext = context;
        mDeviceType = DeviceType.BOX;
        mCameraIdOnBox = deviceId;
        mDesktopScreenWidth = width;
        mDesktopScreenHeight = height;
        // A fresh latch and an S_FALSE default make a timeout or a silent failure report S_FALSE.
        mCountDownLatch = new CountDownLatch(1);
        mOpenCameraResult = S_FALSE;
        mBitmapIndex = 0;
        // The box captures at the desktop size with no scaling, and the orientation is fixed to
        // landscape.
        mScreenWidth = mDesktopScreenWidth;
        mScreenHeight = mDesktopScreenHeight;
        oldOrientation = Configuration.ORIENTATION_LANDSCAPE;
        currentOrientation = oldOrientation;
        // A dedicated thread with its own Looper receives the camera callbacks through mHandler;
        // Looper.loop at the end keeps the thread running after setup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                // The camera2 API needs API 21, so older systems fail at once.
                if (Build.VERSION.SDK_INT < 21) {
                    countdownWithOpenResult(S_FALSE);
                } else {
                    try {
                        if (null == mCameraManagerOnBox) {
                            mCameraManagerOnBox = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                        }
                        // The box reader is sized to the desktop and becomes mCurrentImageReader,
                        // which getBitmap reads from.
                        mCurrentImageReader = ImageReader.newInstance(mDesktopScreenWidth, mDesktopScreenHeight,
                            PixelFormat.RGBA_8888, 2);
                        int check = mContext.getPackageManager().checkPermission("android.permission.CAMERA",
                                mContext.getPackageName());
                        // If CAMERA is not granted, nothing counts the latch down, so the caller
                        // waits the full 5 seconds and gets S_FALSE.
                        if (check == PackageManager.PERMISSION_GRANTED) {
                            // Chain of callbacks: onOpened builds a preview request aimed at the
                            // reader surface and creates a session; onConfigured starts the
                            // repeating request and reports S_OK. Every failure along the way
                            // releases what exists and reports S_FALSE.
                            mCameraManagerOnBox.openCamera(mCameraIdOnBox, new CameraDevice.StateCallback() {
                                @Override
                                public void onDisconnected(CameraDevice camera) {
                                    GNetTangLogger.info("ScreenCaptureUtil openCamera onDisconnected");
                                    Log.d(TAG, "ScreenCaptureUtil openCamera onDisconnected");
                                    releaseIfCameraOpenFailed();
                                    countdownWithOpenResult(S_FALSE);
                                }

                                @Override
                                public void onError(CameraDevice camera, int error) {
                                    GNetTangLogger.info("ScreenCaptureUtil openCamera error=" + error);
                                    Log.d(TAG, "ScreenCaptureUtil openCamera error=" + error);
                                    releaseIfCameraOpenFailed();
                                    countdownWithOpenResult(S_FALSE);
                                }

                                @Override
                                public void onOpened(CameraDevice camera) {
                                    GNetTangLogger.info("ScreenCaptureUtil openCamera onOpened");
                                    Log.d(TAG, "ScreenCaptureUtil openCamera onOpened");
                                    mCameraDeviceOnBox = camera;
                                    try {
                                        surfaces = new ArrayList<>();
                                        mPreviewRequestBuilderOnBox = mCameraDeviceOnBox.createCaptureRequest
                                                (CameraDevice.TEMPLATE_PREVIEW);
                                        Surface surface = mCurrentImageReader.getSurface();
                                        surfaces.add(surface);
                                        mPreviewRequestBuilderOnBox.addTarget(surface);

                                        mCameraDeviceOnBox.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                                            @Override
                                            public void onConfigureFailed(CameraCaptureSession session) {
                                                GNetTangLogger.info("ScreenCaptureUtil createCaptureSession onConfigureFailed");
                                                Log.d(TAG, "ScreenCaptureUtil createCaptureSession onConfigureFailed");
                                                releaseIfCameraOpenFailed();
                                                countdownWithOpenResult(S_FALSE);
                                            }

                                            @Override
                                            public void onConfigured(CameraCaptureSession session) {
                                                GNetTangLogger.info("ScreenCaptureUtil createCaptureSession onConfigured");
                                                Log.d(TAG, "ScreenCaptureUtil createCaptureSession onConfigured");
                                                mCameraCaptureSessionOnBox = session;
                                                try {
                                                    // Finally, we start displaying the camera preview.
                                                    CaptureRequest previewRequest = mPreviewRequestBuilderOnBox.build();
                                                    mCameraCaptureSessionOnBox.setRepeatingRequest(previewRequest,
                                                        new CameraCaptureSession.CaptureCallback() {

                                                            @Override
                                                            public void onCaptureFailed(CameraCaptureSession session,
                                                                                        CaptureRequest request,
                                                                                        CaptureFailure failure) {
                                                                super.onCaptureFailed(session, request, failure);
                                                                    GNetTangLogger.info("ScreenCaptureUtil setRepeatingRequest " +
                                                                        "onCaptureFailed, Reason=" + failure.getReason() +
                                                                        ", FrameNumber=" + failure.getFrameNumber() +
                                                                        ", SequenceId=" + failure.getSequenceId());
                                                                    Log.d(TAG, "ScreenCaptureUtil setRepeatingRequest " +
                                                                        "onCaptureFailed");
                                                            }

                                                            @Override
                                                            public void onCaptureStarted(CameraCaptureSession session,
                                                                                         CaptureRequest request,
                                                                                         long timestamp, long
                                                                                                 frameNumber) {
                                                                super.onCaptureStarted(session, request, timestamp,
                                                                        frameNumber);
                                                                if (debug) {
                                                                    GNetTangLogger.info("ScreenCaptureUtil " +
                                                                        "setRepeatingRequest onCaptureStarted");
                                                                    Log.d(TAG, "ScreenCaptureUtil " +
                                                                        "setRepeatingRequest onCaptureStarted");
                                                                }
                                                            }
                                                        }, mHandler);
                                                    // Success is reported only after the repeating
                                                    // request has been accepted.
                                                    countdownWithOpenResult(S_OK);
                                                } catch (Throwable e) {
                                                    releaseIfCameraOpenFailed();
                                                    countdownWithOpenResult(S_FALSE);
                                                }
                                            }
                                        }, mHandler);
                                    } catch (Throwable e) {
                                        releaseIfCameraOpenFailed();
                                        countdownWithOpenResult(S_FALSE);
                                    }
                                }
                            }, mHandler);
                        }
                    } catch (Throwable throwable) {
                        String exception = "ScreenCaptureUtil startCaptureOnBox " + throwable.getMessage();
                        GNetTangLogger.info(exception);
                        Log.d(TAG, exception);
                        releaseIfCameraOpenFailed();
                        countdownWithOpenResult(S_FALSE);
                    }
                }
                Looper.loop();
            }
        }).start();
        // wait up to 5 seconds for the camera to open; if interrupted, return S_FALSE and release resources.
        try {
            // The boolean result of await is ignored; after a timeout the result is whatever the
            // camera thread had set, S_FALSE if it set nothing.
            mCountDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            mOpenCameraResult = S_FALSE;
            releaseIfCameraOpenFailed();
        }
        // Clearing the flag on failure lets a later call try again.
        if (S_OK != mOpenCameraResult) {
            isBoxCaptureStarted = false;
        }
        return mOpenCameraResult;
    }

    private static void countdownWithOpenResult(int result) {
        // Only the first call takes effect, because the count drops to zero; later results from
        // other callbacks are ignored.
        if (null != mCountDownLatch && mCountDownLatch.getCount() > 0) {
            try {
                mOpenCameraResult = result;
                mCountDownLatch.countDown();
            } catch (Throwable e) {
                String msg = String.format(Locale.getDefault(),
                    "countdownWithOpenResult result=%d", result);
                GNetTangLogger.info(msg);
                Log.e(TAG, msg, e);
            }
        }
    }

    /**
     * Closes the session, then the box reader, then the camera device. Each one is null-checked,
     * so this can run at any stage of the open chain.
     */
    private static void releaseIfCameraOpenFailed() {

        String msg = String.format(Locale.getDefault(),
            "releaseIfCameraOpenFailed SDK_INT=%d", Build.VERSION.SDK_INT);
        GNetTangLogger.info(msg);

        if (Build.VERSION.SDK_INT >= 21) {
            if (null != mCameraCaptureSessionOnBox) {
                mCameraCaptureSessionOnBox.close();
                mCameraCaptureSessionOnBox = null;
            }
        }

        if (Build.VERSION.SDK_INT >= 19) {
            if (null != mCurrentImageReader) {
                mCurrentImageReader.close();
                mCurrentImageReader = null;
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            if (null != mCameraDeviceOnBox) {
                mCameraDeviceOnBox.close();
                mCameraDeviceOnBox = null;
            }
        }
    }

    /**
     * start box capture preview
     * @param previewBox set box preview imageView
     * @return S_OK if success, S_FALSE if fail
     */
    public static int startPreviewOnBox(ImageView previewBox) {
        String msg = String.format(Locale.getDefault(),
                "startPreviewOnBox previewer=%s isBoxPreviewStarted=%s isBoxCaptureStarted=%s",
            previewBox, isBoxPreviewStarted, isBoxCaptureStarted);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        // A running preview returns S_OK; without a running box capture it returns S_FALSE.
        if (isBoxPreviewStarted) {
            return S_OK;
        } else if (!isBoxCaptureStarted) {
            return S_FALSE;
        } else {
            // Leftovers from an earlier preview are cleared: the bitmap in the old view, a held
            // last preview bitmap and any queued bitmap.
            if (null != mBoxPreviewView) {
                clearPreviewBitmap();
                mBoxPreviewView = null;
            }
            if (null != lastPreviewBitmap) {
                recycleBitmap(lastPreviewBitmap);
                lastPreviewBitmap = null;
            }
            if (!linkedBlockingQueue.isEmpty()) {
                recycleBitmap(linkedBlockingQueue.poll());
                linkedBlockingQueue.clear();
            }
            isBoxPreviewStarted = true;
            // From here on, getBitmap on a box feeds frames to this view through
            // updatePreviewBitmap.
            mBoxPreviewView = previewBox;
        }

        return S_OK;
    }

    private static void clearPreviewBitmap() {
        // Recycles the bitmap the view shows and then detaches it from the view.
        if (null != mBoxPreviewView && mBoxPreviewView instanceof ImageView) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mBoxPreviewView).getDrawable();
            if (null != bitmapDrawable) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                recycleBitmap(bitmap);
                ((ImageView) mBoxPreviewView).setImageBitmap(null);
            }
        }
    }

    /**
     * Records the bitmap the view shows now so the caller can recycle it after the view gets
     * another one or is shut down.
     */
    private static void reserveLastPreviewBitmap() {
        String msg = String.format(Locale.getDefault(),
                "reserveLastPreviewBitmap mBoxPreviewView=%s lastPreviewBitmap=%s",
                mBoxPreviewView, lastPreviewBitmap);
        GNetTangLogger.info(msg);
        if (null != mBoxPreviewView && mBoxPreviewView instanceof ImageView) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mBoxPreviewView).getDrawable();
            if (null != bitmapDrawable) {
                lastPreviewBitmap = bitmapDrawable.getBitmap();
            }
        }
    }

    /**
     * stop screen capture
     * @return if success return S_OK, else S_FALSE
     */
    public synchronized static int stopCapture() {

        String msg = String.format(Locale.getDefault(),
                "stopCapture SDK_INT=%d DeviceType=%s isBoxCaptureStarted=%s " +
                        "isMobileCaptureStarted=%s tid=%s", Build.VERSION.SDK_INT,
                mDeviceType, isBoxCaptureStarted, isMobileCaptureStarted, Thread.currentThread());
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        // Box path: stops the repeating request, closes the camera, drops the preview view without
        // clearing its bitmap and returns S_OK. Runnables that are still posted see the cleared
        // flags and recycle their bitmaps.
        if (DeviceType.BOX == mDeviceType) {
            if (isBoxCaptureStarted && Build.VERSION.SDK_INT >= 21) {

                isBoxCaptureStarted = false;
                if (null != mCameraCaptureSessionOnBox) {
                    try {
                        mCameraCaptureSessionOnBox.stopRepeating();
                    } catch (Exception e) {
                        Log.i(TAG, "crash when call stopCapture(). return false", e);
                    }
                }
                if (null != mCameraDeviceOnBox) {
                    try {
                        mCameraDeviceOnBox.close();
                    } catch (Exception e) {
                        Log.i(TAG, "crash when call stopCapture(). return false", e);
                    }
                }
                if (null != mBoxPreviewView) {
                    mBoxPreviewView = null;
                }
                isBoxPreviewStarted = false;
                return S_OK;
            }
        }
        else {
            // Phone path: when a virtual display exists, the result of stopScreenCapture is
            // returned; otherwise control falls through to S_FALSE.
            if (isMobileCaptureStarted) {
                try {
                    isMobileCaptureStarted = false;
                    if (null != mVirtualDisplay) {
                        return stopScreenCapture();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "crash when call stopCapture(). return false", e);
                    return S_FALSE;
                }
            }
        }

        // Reached when nothing was running, on a box below API 21, or when no virtual display
        // existed; only these paths recycle lastBitmap.
        recycleBitmap(lastBitmap);

        return S_FALSE;
    }

    private static int stopScreenCapture() {

        String msg = String.format(Locale.getDefault(),
                "stopScreenCapture mVirtualDisplay=%s mMediaProjection=%s",
                mVirtualDisplay, mMediaProjection);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        // Readers are closed even when no virtual display exists, and S_FALSE is returned in that
        // case.
        closeImageReader();

        if (null == mVirtualDisplay) {
            return S_FALSE;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // The projection is stopped and nulled so the next startCapture builds a new one from
            // its Intent.
            if (null != mMediaProjection) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }
        return S_OK;
    }

    /**
     * stop box capture preview
     * @return S_OK
     */
    public static int stopPreviewOnBox() {
        String msg = String.format(Locale.getDefault(),
                "stopPreviewOnBox isBoxPreviewStarted=%s", isBoxPreviewStarted);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        // Does the same cleanup as startPreviewOnBox, then marks the preview stopped; S_OK is
        // returned in every case.
        if (isBoxPreviewStarted) {
            if (null != mBoxPreviewView) {
                clearPreviewBitmap();
                mBoxPreviewView = null;
            }
            if (null != lastPreviewBitmap) {
                recycleBitmap(lastPreviewBitmap);
                lastPreviewBitmap = null;
            }
            isBoxPreviewStarted = false;
            if (!linkedBlockingQueue.isEmpty()) {
                recycleBitmap(linkedBlockingQueue.poll());
                linkedBlockingQueue.clear();
            }
        }

        return S_OK;
    }

    /**
     * get current orientation, switching the virtual display and image reader when it changed
     */
    public static int getOrientation() {

        String msg = String.format(Locale.getDefault(), "getOrientation mDeviceType=%s", mDeviceType);
        GNetTangLogger.info(msg);

        // A box always reports the fixed value 2 and never resizes anything.
        if (DeviceType.BOX == mDeviceType) {
            return 2;
        } else {
            newOrientation = mContext.getApplicationContext().getResources().getConfiguration().orientation;
            // Must be called repeatedly to follow rotation; nothing changes when the orientation
            // is the same or no virtual display exists.
            if (newOrientation == currentOrientation || null == mVirtualDisplay) {
                return newOrientation;
            }
            // Back at the start orientation, the display gets the start size and the reader whose
            // width is mScreenWidth. Example: a start at 590 x 1280 that rotates returns here with
            // 590 x 1280 and imageReader01.
            if (newOrientation == oldOrientation) {
                Log.i(TAG, "orientation : " + newOrientation + " current width : " + mScreenWidth + " current height : " + mScreenHeight);
                if (Build.VERSION.SDK_INT >= 21) {
                    mVirtualDisplay.resize(mScreenWidth, mScreenHeight, mScreenDensity);
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    setCurrentImageReader(mScreenWidth == imageReader01.getWidth() ? imageReader01 : imageReader02);
                }
            } else {
                // In the other orientation the sides are swapped and the reader whose width equals
                // mScreenHeight is chosen. Example: 590 x 1280 becomes 1280 x 590 with
                // imageReader02.
                Log.i(TAG, "orientation : " + newOrientation + " current width : " + mScreenHeight + " current height : " + mScreenWidth);
                if (Build.VERSION.SDK_INT >= 21) {
                    mVirtualDisplay.resize(mScreenHeight, mScreenWidth, mScreenDensity);
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    setCurrentImageReader(mScreenHeight == imageReader01.getWidth() ? imageReader01 : imageReader02);
                }
            }
            // The display is pointed at the chosen reader's surface so frames of the new size go
            // to a reader of matching size.
            Surface surface = null;
            if (Build.VERSION.SDK_INT >= 19) {
                surface = mCurrentImageReader.getSurface();
            }
            if (Build.VERSION.SDK_INT >= 20) {
                //mVirtualDisplay.setSurface方法在请求开启的Api版本是20
                mVirtualDisplay.setSurface(surface);
            }
            // Recorded so the next call can tell whether another rotation happened.
            currentOrientation = newOrientation;
            return newOrientation;
        }
    }

    /**
     * get media projection capture width
     * @return media projection screen width
     */
    public static int getWidth() {
        return mScreenWidth;
    }

    /**
     * get media projection capture height
     * @return media projection screen height
     */
    public static int getHeight() {
        return mScreenHeight;
    }

    /**
     * get media projection capture bitmap
     * @return bitmap, null if no image was available
     */
    public static Bitmap getBitmap() {
        final String aspect = String.format(Locale.getDefault(),
                "getBitmap android-%d mBitmapIndex=%d mCurrentImageReader=%s tid=%s",
                Build.VERSION.SDK_INT, mBitmapIndex, mCurrentImageReader, Thread.currentThread());
        GNetTangLogger.info(aspect);

        if (Build.VERSION.SDK_INT >= 19) {
            Bitmap theBitmap = null;
            try {
                // The index counts every call, including calls that return null.
                mBitmapIndex++;
                theBitmap = acquireAndConvertImageToBitmap();
                // Null means no new frame and no reuse of lastBitmap was due.
                if (null == theBitmap || theBitmap.isRecycled()) {
                    return null;
                }
                if (DeviceType.BOX == mDeviceType) {
                    // On a box the frame also goes to the preview; updatePreviewBitmap copies it,
                    // so the returned bitmap stays separate from what the view shows.
                    bitmap = theBitmap;
                    updatePreviewBitmap(bitmap);
                } else {
                    bitmap = theBitmap;
                }
                if (null != bitmap && saveBitmapLocal &&
                        (mBitmapIndex < 10 || (mBitmapIndex % 10 == 0))) {
                    saveBitmap(bitmap);
                }
                String msg = String.format(Locale.getDefault(),
                        "getBitmap return bitmap[%d]=%s saveBitmapLocal=%s",
                        mBitmapIndex, bitmap, saveBitmapLocal);
                GNetTangLogger.info(msg);
                Log.d(TAG, msg);
            } catch (Exception e) {
                String msg = String.format(Locale.getDefault(),
                    "getBitmap mBitmapIndex=%s exception=%s", mBitmapIndex, e.getMessage());
                GNetTangLogger.error(msg);
                Log.e(TAG, msg, e);
            } finally {
                // delete original bitmap if necessary
                if (bitmap != theBitmap) {
                    // Recycles the converted frame only when it did not become the returned field,
                    // such as a frame that came back already recycled. The previous field value is
                    // overwritten here without being recycled; the public recycleBitmap() releases
                    // the latest one.
                    recycleBitmap(theBitmap);
                }
            }
            return bitmap;
        } else {
            // Below API 19 no capture happens and the field is returned unchanged.
            return bitmap;
        }
    }

    private static void saveBitmap(final Bitmap originalBitmap) {

        String msg = String.format(Locale.getDefault(),
                "saveBitmap bitmap=%s", originalBitmap);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        if (null != originalBitmap && !originalBitmap.isRecycled()) {
            try {

                // A mutable copy is handed to the writer thread so that recycling the original
                // cannot affect the write; the thread recycles the copy when done.
                final Bitmap backgroundBitmap = originalBitmap.copy
                    (originalBitmap.getConfig(), true);
                if (null != backgroundBitmap) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Files go to a "ScreenCapture" folder in external storage, named
                                // by the current time in milliseconds; a file with the same name
                                // is deleted first.
                                File f = new File(Environment.getExternalStorageDirectory(), "ScreenCapture");
                                if (f.exists() || f.mkdir()) {
                                    String bitmapName = System.currentTimeMillis() + ".png";
                                    File file = new File(f, bitmapName);
                                    if (!file.exists() || file.delete()) {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                    }
                                }
                            } catch (Throwable e) {
                                String msg = String.format(Locale.getDefault(),
                                    "saveBitmap thread=%s exception=%s",
                                    Thread.currentThread(), e.getMessage());
                                GNetTangLogger.error(msg);
                            } finally {
                                recycleBitmap(backgroundBitmap);
                            }
                        }
                    }).start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recycles the bitmap last returned by getBitmap, so callers must not use that bitmap
     * afterwards. It shares the class lock with stopCapture and acquireAndConvertImageToBitmap.
     */
    public static synchronized void recycleBitmap() {

        String msg = String.format(Locale.getDefault(),
            "recycleBitmap tid=%s", Thread.currentThread());
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        recycleBitmap(bitmap);
    }

    private static void recycleBitmap(Bitmap bitmap) {

        String msg = String.format(Locale.getDefault(),
            "recycleBitmap DeviceType=%s bitmap=%s", mDeviceType, bitmap);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);

        // Null and already recycled bitmaps are skipped, so callers can pass either.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Synchronized on the class, so frame conversion never overlaps stopCapture or
     * recycleBitmap().
     */
    private static synchronized Bitmap acquireAndConvertImageToBitmap() {

        String msg = String.format(Locale.getDefault(),
                "acquireBitmap mCurrentImageReader=%s",
                mCurrentImageReader);
        GNetTangLogger.info(msg);
        Log.d(TAG, msg);
        if (null == mCurrentImageReader) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }
        Image capImage = null;
        Bitmap strideBitmap = null;
        Bitmap strodeBitmap = null;
        try {
            // acquireNextImage returns null when the reader has no new frame.
            capImage = mCurrentImageReader.acquireNextImage();
            if (null == capImage) {
                if (debug) {
                    GNetTangLogger.error(String.format(Locale.getDefault(),
                            "acquireBitmap ImageReader=%s isBoxCaptureStarted=%s " +
                                    "mVirtualDisplay=%s mVirtualDisplayStatus=%s",
                            mCurrentImageReader, isBoxCaptureStarted, mVirtualDisplay, mVirtualDisplayStatus));
                }
                // Without a new frame, a copy of the last frame is returned at most once per
                // second. Example: frames stop at t=0; a call at 500 ms gets null, 1200 ms gets a
                // copy and resets the timer, 1800 ms gets null, 2300 ms gets a copy.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 1000 && null != lastBitmap
                    && !lastBitmap.isRecycled()) {
                    lastTime = currentTime;
                    strodeBitmap = lastBitmap.copy(lastBitmap.getConfig(), false);
                    return strodeBitmap;
                }
                return null;
            }
            int imgWidth = capImage.getWidth();
            int imgHeight = capImage.getHeight();
            Image.Plane[] planes = capImage.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. Example: width 590 at 4 bytes per pixel is 2360
            // bytes; with rowStride 2368 the padding is 8 bytes, so the bitmap is 590 + 8/4 = 592
            // pixels wide and its rows match the buffer layout for copyPixelsFromBuffer.
            int rowPadding = rowStride - pixelStride * imgWidth;
            strideBitmap = Bitmap.createBitmap(imgWidth + rowPadding / pixelStride,
                    imgHeight, Bitmap.Config.ARGB_8888);
            strideBitmap.copyPixelsFromBuffer(buffer);
            if (debug) {
                msg = String.format(Locale.getDefault(),
                    "acquireBitmap pixelStride=%d rowStride=%d rowPadding=%d",
                    pixelStride, rowStride, rowPadding);
                GNetTangLogger.info(msg);
                Log.d(TAG, msg);
            }
            // Without padding the wide bitmap is already the result; otherwise it is cropped back
            // to imgWidth.
            if (0 == rowPadding) {
                strodeBitmap = strideBitmap;
            } else {
                strodeBitmap = Bitmap.createBitmap(strideBitmap, 0, 0, imgWidth, imgHeight);
            }
            // The old reuse copy is recycled and replaced with an immutable copy of this frame,
            // and the reuse timer restarts.
            if (null != lastBitmap && !lastBitmap.isRecycled()) {
                recycleBitmap(lastBitmap);
            }
            lastBitmap = strodeBitmap.copy(strodeBitmap.getConfig(), false);
            lastTime = System.currentTimeMillis();
            if (debug) {
                msg = String.format(Locale.getDefault(),
                    "acquireBitmap strideBitmap=%s strodeBitmap=%s width=%d height=%d",
                    strideBitmap, strodeBitmap, imgWidth, imgHeight);
                GNetTangLogger.info(msg);
                Log.d(TAG, msg);
            }
        } catch (Throwable e) {
            msg = String.format(Locale.getDefault(),
                "acquireBitmap capImage=%s strideBitmap=%s strodeBitmap=%s exception=%s",
                capImage, strideBitmap, strodeBitmap, e.getMessage());
            // After an exception, whatever strodeBitmap holds at that point is returned, possibly
            // null.
            GNetTangLogger.info(msg);
            Log.e(TAG, msg, e);
        } finally {
            // The image is closed on every path so the reader, which holds only 2 images, can
            // deliver more frames.
            closeImage(capImage);
            // del stride bitmap
            if (strodeBitmap != strideBitmap) {
                // The padded bitmap is recycled only when a cropped bitmap was made from it.
                recycleBitmap(strideBitmap);
            }
        }
        return strodeBitmap;
    }

    private static void closeImage(Image capImage) {

        String msg = String.format(Locale.getDefault(),
            "closeImage capImage=%s", capImage);
        GNetTangLogger.info(msg);

        // Null is allowed; this returns when no image was acquired.
        if (null == capImage) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            capImage.close();
        }
    }

    private static void updatePreviewBitmap(Bitmap bitmap) {

        String msg = String.format(Locale.getDefault(),
            "updatePreviewBitmap mBoxPreviewView=%s strideBitmap=%s",
            mBoxPreviewView, bitmap);
        GNetTangLogger.info(msg);

        // Nothing is done without a preview view or with a missing or recycled frame.
        if (null == mBoxPreviewView || null == bitmap || bitmap.isRecycled()) {
            return;
        }

        try {

            if (isBoxPreviewStarted) {

                // only queue a new preview bitmap once the previous one was consumed
                if (linkedBlockingQueue.isEmpty()) {

                    // The preview gets its own immutable copy. The offer waits at most 1 ms on the
                    // one-slot queue, and a copy that is not accepted is recycled at once.
                    if (mBoxPreviewView instanceof ImageView) {
                        previewBitmap = bitmap.copy(bitmap.getConfig(), false);
                        if (!linkedBlockingQueue.offer(previewBitmap, 1, TimeUnit.MILLISECONDS)) {
                            recycleBitmap(previewBitmap);
                        }
                        else {

                            GNetTangLogger.info(String.format(Locale.getDefault(),
                                    "updatePreviewBitmap create previewBitmap=%s", previewBitmap));
                            // The runnable runs on the view's thread, which owns the ImageView.
                            mBoxPreviewView.post(new Runnable() {
                                @Override
                                public void run() {

                                    // If capture or preview stopped before this ran, the bitmap
                                    // shown in the view and the previewBitmap field are recycled
                                    // and nulled instead of being displayed.
                                    if (!isBoxCaptureStarted || !isBoxPreviewStarted) {

                                        reserveLastPreviewBitmap();
                                        recycleBitmap(lastPreviewBitmap);
                                        recycleBitmap(previewBitmap);
                                        lastPreviewBitmap = null;
                                        previewBitmap = null;

                                        return;
                                    }

                                    if (!linkedBlockingQueue.isEmpty()) {
                                        try {
                                            Bitmap viewBitmap = linkedBlockingQueue.poll
                                                (1, TimeUnit.MILLISECONDS);
                                            if (null != viewBitmap && !viewBitmap.isRecycled()) {
                                                // The old bitmap is recorded before the new one is
                                                // set and recycled only afterwards, so the view
                                                // never holds a recycled bitmap.
                                                reserveLastPreviewBitmap();
                                                ((ImageView) mBoxPreviewView).setImageBitmap(viewBitmap);
                                                recycleBitmap(lastPreviewBitmap);
                                                lastPreviewBitmap = null;
                                            }
                                        } catch (Throwable ignored) {}
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // The error log names the bitmap the view shows, or null if the view has no drawable.
            String exception = String.format(Locale.getDefault(),
                "updatePreviewBitmap exception=%s previewBitmap=%s",
                e.getMessage(), previewBitmap);
            if (mBoxPreviewView instanceof ImageView) {
                if (null == ((ImageView) mBoxPreviewView).getDrawable()) {
                    exception = String.format(Locale.getDefault(),
                        "updatePreviewBitmap exception=%s previewBitmap=%s bitmapUsed=null",
                        e.getMessage(), previewBitmap);
                } else {
                    BitmapDrawable drawable = (BitmapDrawable)
                        ((ImageView)mBoxPreviewView).getDrawable();
                    exception = String.format(Locale.getDefault(),
                        "updatePreviewBitmap exception=%s previewBitmap=%s bitmapUsed=%s",
                        e.getMessage(), previewBitmap,
                        null == drawable ? "" : drawable.getBitmap());
                }
            }
            GNetTangLogger.error(exception);
            Log.e(TAG, exception, e);
        }
    }

    private static void toast(Object obj) {
        // Shows a short toast only when a context has been stored by a start method.
        if (null != mContext) {
            Toast.makeText(mContext, String.valueOf(obj), Toast.LENGTH_SHORT).show();
        }
    }
}
