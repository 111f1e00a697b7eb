/*
 * Bridges whiteboard views to native code by keeping a per-view registry of handler objects and
 * native pointers, scheduling delayed native redraws on an Android Handler, and loading document
 * images into an ImageView's background, optionally scaled to fit its parent.
 * setImageViewTouchHandler must register a view before scheduleUpdate, cancelUpdate or getCPtr can
 * find it, and resetImageViewTouchHandler removes it again. The private helpers forward drawing
 * commands by reflection to WhiteboardBaseView methods. When a helper gives no view, they fall
 * back to the view most recently registered or reset. onTouch only consumes events.
 */
package com.tang.gnettangsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TouchEventHandler implements View.OnTouchListener {
    private static final String TAG = "TouchEventHandler";

    /**
     * Fully qualified name used with Class.forName in invoke; it must match WhiteboardBaseView's
     * package and class name, or every forwarded call prints ClassNotFoundException and does
     * nothing.
     */
    private static final String WHITEBOARD_BASE_VIEW="com.tang.gnettangsdk.WhiteboardBaseView";

    /**
     * Last view passed to setImageViewTouchHandler or resetImageViewTouchHandler; invoke uses it
     * as the target when a helper passes null, and after a reset it still refers to the hidden
     * view.
     */
    private static WhiteboardBaseView whiteboardBaseView;

    static {
        // Runs native initialisation when the class loads, so the native library must already be
        // loaded before any use of this class, or class initialisation fails with
        // UnsatisfiedLinkError.
        tangTouchEventHandlerInit();
    }

    public static native void handleTouchEvent(long nativePtr, int action, int v1, float[] xs, float[] ys, int pointCount, float[] pressures, float[] sizes);
    public static native void mouseDown(long nativePtr, float x, float y);
    public static native void mouseMove(long nativePtr, float x, float y);
    public static native void mouseMoveMultiPoint(long nativePtr, float[] xs, float[] ys, int pointCount);
    public static native void mouseUp(long nativePtr, float x, float y);

    public static native void touchBegin(long nativePtr);
    public static native void touchEnd(long nativePtr);
    public static native void touchPan(long nativePtr, float deltaX, float deltaY);
    public static native void touchPinch(long nativePtr, float scale, float x, float y);

    /**
     * Returns true so the view consumes every touch event it receives, though nothing here reads
     * the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public static native void updateWhiteboard(long nativePtr);

    /**
     * Handler object per view; kept in step with cPtrs, since set and reset update both maps
     * together.
     */
    private static Map<WhiteboardBaseView, TouchEventHandler> mTouchEventHandlers = new HashMap<>();

    /**
     * Native pointer per registered view; the presence of a key is what isViewExist reports.
     */
    private static Map<WhiteboardBaseView, Long> cPtrs = new HashMap<>();

    /**
     * Static, so every constructor call and setCPtr overwrite the one value shared by all
     * instances.
     */
    private static long m_cPtr = 0;

    /**
     * Created lazily by the first scheduleUpdate for this handler and reused afterwards; it stays
     * null until then, which cancelUpdate checks.
     */
    private Handler mHandler;

    private static final native int tangTouchEventHandlerInit();

    public TouchEventHandler() {
        mHandler = null;
        m_cPtr = 0;
    }

    public TouchEventHandler(long cPtr) {
        mHandler = null;
        m_cPtr = cPtr;
    }

    public void setCPtr(long cPtr) {
        m_cPtr = cPtr;
    }

    /**
     * When true, setImageViewBitmap(ImageView, String) scales the document to fit the parent
     * through resizeDocImageView; when false the bitmap is set as background at its own size.
     */
    private static boolean isResizeDoc = false;

    public static void setResizeDoc(boolean state) {
        isResizeDoc = state;
    }

    public static boolean isViewExist(WhiteboardBaseView overlayView) {
        return cPtrs.containsKey(overlayView);
    }

    /**
     * Drops pending messages with code 1, the code scheduleUpdate posts, so an update scheduled
     * but not yet run never reaches updateWhiteboard; an unregistered view is only logged.
     */
    public static void cancelUpdate(WhiteboardBaseView overlayView) {
        Log.i(TAG, "TouchEventHandler::cancelUpdate");
        TouchEventHandler handler = mTouchEventHandlers.get(overlayView);
        if (handler != null) {
            if (handler.mHandler != null && handler.mHandler.hasMessages(1)) {
                handler.mHandler.removeMessages(1);
            }
        } else {
            Log.i(TAG, String.format("TouchEventHandler::cancelUpdate touch event handler is null"));
        }
    }

    /**
     * Posts a message with code 1 that calls updateWhiteboard after ms milliseconds. Each call
     * adds another message, so two calls before delivery cause two updates unless cancelUpdate
     * runs in between.
     */
    public static void scheduleUpdate(WhiteboardBaseView whiteboardBaseView, long ms) {
        final TouchEventHandler handler = mTouchEventHandlers.get(whiteboardBaseView);
        Log.i(TAG, String.format("TouchEventHandler::scheduleUpdate %d ms later", ms));
        if (handler != null) {
            Message message = new Message();
            message.what = 1;
            message.obj = handler;
            if (handler.mHandler == null) {
                final long cPtr = cPtrs.get(whiteboardBaseView);
                // Handler() with no looper binds to the calling thread's Looper, so the first
                // scheduleUpdate must run on a thread that has one, normally the UI thread; cPtr
                // is captured once here, and later changes to cPtrs are not seen by this handler.
                handler.mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i(TAG, "call updateWhiteboard");
                        TouchEventHandler handler = (TouchEventHandler) msg.obj;
                        // The update goes to the pointer stored for this handler's view; the
                        // unpacked handler is not used.
                        updateWhiteboard(cPtr);
                    }
                };
            }

            handler.mHandler.sendMessageDelayed(message, ms);
        } else {
            Log.i(TAG, String.format("TouchEventHandler::scheduleUpdate touch event handler is null"));
        }
    }

    public static TouchEventHandler getImageViewTouchHandler(WhiteboardBaseView whiteboardBaseView) {
        return mTouchEventHandlers.get(whiteboardBaseView);
    }

    /**
     * Returns the display density factor, e.g. 2.0 on a screen at twice the baseline density, or
     * 1.0 when the view has no context.
     */
    public static float getDeviceScale(WhiteboardBaseView imageView) {
        Context context = imageView.getContext();
        if (context != null)
            return context.getResources().getDisplayMetrics().density;
        else
            return 1.0f;
    }

    /**
     * The Long from cPtrs is unboxed, so a view that was never registered, or already reset,
     * throws NullPointerException; check isViewExist first.
     */
    public static long getCPtr(WhiteboardBaseView whiteboardBaseView) {
        return cPtrs.get(whiteboardBaseView);
    }

    /**
     * Shows the view and registers a new handler and pointer for it, replacing any earlier entry
     * for the same view; the view also becomes the default target of invoke.
     */
    public static void setImageViewTouchHandler(WhiteboardBaseView whiteboardBaseView, long cPtr) {
        GNetTangLogger.info("TouchEventHandler setImageViewTouchHandler");
        TouchEventHandler.whiteboardBaseView=whiteboardBaseView;
        TouchEventHandler.whiteboardBaseView.setVisibility(View.VISIBLE);
        TouchEventHandler touchEventHandler = new TouchEventHandler(cPtr);
        mTouchEventHandlers.put(whiteboardBaseView, touchEventHandler);
        cPtrs.put(whiteboardBaseView, cPtr);
    }

    /**
     * Hides the view with GONE and removes both registry entries; pending messages on the removed
     * handler are not cancelled here, so call cancelUpdate first if they must not run.
     */
    public static void resetImageViewTouchHandler(WhiteboardBaseView whiteboardBaseView) {
        GNetTangLogger.info("TouchEventHandler resetImageViewTouchHandler");
        TouchEventHandler.whiteboardBaseView = whiteboardBaseView;
        TouchEventHandler.whiteboardBaseView.setVisibility(View.GONE);
        mTouchEventHandlers.remove(whiteboardBaseView);
        cPtrs.remove(whiteboardBaseView);
    }

    /**
     * Writes the bitmap as PNG, creating the file when missing; it returns false only on
     * IOException, and the PNG encoder ignores the quality value 100.
     */
    public static boolean saveBitmapToPNG(Bitmap bitmap, String filename) {
        boolean result = false;

        try {
            File file = new File(filename);
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            //第一个参数png则保存的是png格式的图片，如果是jpeg则保存的是jpg格式的图片
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            result = true;
        } catch (IOException err) {
            System.out.println("Save image to PNG failed, err info:" + err.toString());
        }

        return result;
    }

    /**
     * Reads the first 10 bytes; an unreadable file or one shorter than that gives false, otherwise
     * the first three bytes are matched against fixed header values.
     */
    private static boolean isGifImage(String filePath) {
        byte[] data = new byte[10];
        int size = 0;
        try {
            FileInputStream file = new FileInputStream(filePath);
            size = file.read(data);
            file.close();
        } catch (Exception ex) {
            return false;
        }
        if (10 != size) return false;

        if (data[0] == 0x47 && data[1] == 0x49 && data[2] == 0x46)
            return true;

        return false;
    }

    /**
     * Fits bmp inside the parent while keeping its aspect ratio, centres the view, sets the result
     * as background and then notifies the view. Nothing happens when the view is detached or the
     * parent has no size yet.
     */
    private static void resizeDocImageView(final ImageView imageView, final Bitmap bmp, final boolean isGif, final String filePath) {
        if ((null == imageView) || (imageView.getParent() == null)) {
            return;
        }

        View parent = (View) imageView.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();

        int docWidth = imageView.getWidth();
        int docHeight = imageView.getHeight();
        // A view already laid out at exactly the bitmap size that also fits the parent needs no
        // scaling, so the bitmap is used as is; an oversize one falls through to the scaling
        // below.
        if ((docWidth == bmp.getWidth()) && (docHeight == bmp.getHeight())) {
            if ((docWidth > parentWidth) || (docHeight > parentHeight)) {
                // resize image
            }
            else {
                BitmapDrawable bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), bmp);
                if (Build.VERSION.SDK_INT >= 16) {
                    imageView.setBackground(bmpDrawable);
                } else {
                    imageView.setBackgroundDrawable(bmpDrawable);
                }

                TouchEventHandler.notifyDocumentChanged(imageView, filePath);
                return;
            }
        }

        // A zero parent size would give a zero view size and zero-sized bitmaps, so scaling waits
        // for a later call.
        if (parentWidth == 0 || parentHeight == 0) {
            return;
        }

        // Example with a 1000x800 parent: a 2000x1000 bitmap gives newHeight 1000*1000/2000 = 500,
        // which fits, so the view becomes 1000x500. A 2000x2000 bitmap gives newHeight 1000 > 800,
        // so height 800 and width 2000*800/2000 = 800. Smaller bitmaps keep their size, and
        // integer division truncates.
        int docViewWidth = 0;
        int docViewHeight = 0;
        if (bmp.getWidth() > parentWidth) {
            int newHeight = parentWidth * bmp.getHeight() / bmp.getWidth();
            if (newHeight > parentHeight) {
                docViewWidth = bmp.getWidth() * parentHeight / bmp.getHeight();
                docViewHeight = parentHeight;
            } else {
                docViewWidth = parentWidth;
                docViewHeight = newHeight;
            }
        } else {
            if (bmp.getHeight() > parentHeight) {
                docViewWidth = bmp.getWidth() * parentHeight / bmp.getHeight();
                docViewHeight = parentHeight;
            } else {
                docViewWidth = bmp.getWidth();
                docViewHeight = bmp.getHeight();
            }
        }

        GNetTangLogger.info("TouchEventHandler resizeDocImageView width=" + docViewWidth + " height=" + docViewHeight);

        // Resets any zoom left on the view so the new layout size is shown at 1:1.
        imageView.setScaleX(1.0f);
        imageView.setScaleY(1.0f);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = docViewWidth;
        params.height = docViewHeight;
        // Centring is applied only for FrameLayout and RelativeLayout parents; other layouts keep
        // their own placement.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        imageView.setLayoutParams(params);

        BitmapDrawable bmpDrawable = null;
        // For animated files the background is a blank bitmap of the target size, since the caller
        // has already handed the frames to setMovie.
        if (isGif) {
            Bitmap blank = Bitmap.createBitmap(docViewWidth, docViewHeight, Bitmap.Config.ARGB_4444);
            bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), blank);
        } else {
            if ((docViewWidth == bmp.getWidth()) && (docViewHeight == bmp.getHeight())) {
                bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), bmp);
            } else {
                Matrix matrix = new Matrix();
                float xScale = ((float) docViewWidth) / ((float) bmp.getWidth());
                float yScale = ((float) docViewHeight) / ((float) bmp.getHeight());
                matrix.postScale(xScale, yScale);

                Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), newBitmap);

                // The source bitmap is recycled once the scaled copy exists, so callers must not
                // use bmp after this call in this branch.
                bmp.recycle();
            }
        }

        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(bmpDrawable);
        } else {
            imageView.setBackgroundDrawable(bmpDrawable);
        }

        TouchEventHandler.notifyDocumentChanged(imageView, filePath);
    }

    /**
     * Calls WhiteboardBaseView's declared notifyDocumentChanged(String) by reflection, so that
     * method may be private; any failure, including a missing method, is printed and ignored.
     * Other ImageView types are left untouched.
     */
    private static void notifyDocumentChanged(final ImageView imageView, final String filePath) {
        if (imageView instanceof WhiteboardBaseView) {
            try {
                WhiteboardBaseView whiteboardBaseView = (WhiteboardBaseView) imageView;
                Method method = WhiteboardBaseView.class.getDeclaredMethod("notifyDocumentChanged", new Class[]{String.class});
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(whiteboardBaseView, new Object[]{filePath});
                    method.setAccessible(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets bmp as the image content. If the view already shows this same Bitmap object, only
     * invalidate is called, so pixel changes made in place are redrawn without replacing the
     * drawable.
     */
    public static void setImageViewBitmap(final ImageView imageView, final Bitmap bmp) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            imageView.setImageBitmap(bmp);
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != bmp) {
                Log.i(TAG, "update bitmap use new");
                imageView.setImageBitmap(bmp);
            } else {
                Log.i(TAG, "invalidate ImageView");
                imageView.invalidate();
            }
        } else {
            Log.i(TAG, "update bitmap");

            imageView.setImageBitmap(bmp);
        }
    }

    /**
     * Loads a document image from a file into the view's background. A null view or a null or
     * empty path leaves everything unchanged, and any Throwable, including decode errors, is
     * printed and swallowed.
     */
    public static void setImageViewBitmap(final ImageView imageView, final String filePath) {
        try {
            if ((null == imageView) || (null == filePath) || ("".equals(filePath))) {
                return;
            }

            // Clears the old document first, so a file that fails to decode leaves a transparent
            // background.
            if (imageView.getBackground() != null) {
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }

            final boolean isGif = isGifImage(filePath);

            // For animated files the stream is decoded into a Movie, and mark(1024) lets the
            // decoder reset within the first 1024 bytes. Other files clear any earlier Movie.
            if (imageView instanceof WhiteboardBaseView) {
                WhiteboardBaseView whiteboardBaseView = (WhiteboardBaseView) imageView;
                if (isGif) {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
                    bis.mark(1024);
                    whiteboardBaseView.setMovie(Movie.decodeStream(bis));
                } else {
                    whiteboardBaseView.setMovie(null);
                }
            }

            // The same file is also decoded as a still Bitmap; if that returns null, nothing
            // further changes.
            final Bitmap bmp = BitmapFactory.decodeFile(filePath);
            if (bmp != null) {
                if (isResizeDoc) {
                    // A view not yet laid out reports zero size, so resizing is posted to run
                    // after layout.
                    if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                resizeDocImageView(imageView, bmp, isGif, filePath);
                            }
                        });
                    } else {
                        resizeDocImageView(imageView, bmp, isGif, filePath);
                    }

                } else {
                    BitmapDrawable bmpDrawable = new BitmapDrawable(imageView.getContext().getResources(), bmp);
                    if (Build.VERSION.SDK_INT >= 16) {
                        imageView.setBackground(bmpDrawable);
                    } else {
                        imageView.setBackgroundDrawable(bmpDrawable);
                    }

                    TouchEventHandler.notifyDocumentChanged(imageView, filePath);
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Adds a full-size WhiteboardBaseView on top of the image inside the same parent, which must
     * be a FrameLayout or the cast throws ClassCastException; returns null when the image has no
     * parent. Added last, the overlay is drawn above the image.
     */
    public static WhiteboardBaseView createOverlayView(final ImageView imageView) {
        FrameLayout rootView = (FrameLayout) imageView.getParent();

        if (rootView == null) {
            return null;
        }

        WhiteboardBaseView overlayView = new WhiteboardBaseView(imageView.getContext());
        overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        overlayView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(overlayView, params);

        return overlayView;
    }

    /**
     * Removes the overlay from its FrameLayout parent; a detached overlay is left alone.
     */
    public static void destroyOverlayView(final WhiteboardBaseView overlayView) {
        FrameLayout rootView = (FrameLayout) overlayView.getParent();
        if (rootView != null) {
            rootView.removeView(overlayView);
        }
    }

    /**
     * Forwards to the view's deletePointer method by reflection.
     */
    public static void drawImagetoImageView(WhiteboardBaseView imageView){
        invoke(WHITEBOARD_BASE_VIEW, "deletePointer", imageView, new Class[] {});
    }

    /**
     * Passes a null view, so setAnnotationMode runs on the default view held in
     * whiteboardBaseView; the same holds for stopAnnotation, setToolType, setPaintColor and
     * setPaintStrokeWidth.
     */
    private static void startAnnotation(){
        Log.e(TAG, "startAnnotation");
        invoke(WHITEBOARD_BASE_VIEW, "setAnnotationMode", null, new Class[] {boolean.class}, true);
    }

    private static void stopAnnotation(){
        Log.e(TAG, "stopAnnotation");
        invoke(WHITEBOARD_BASE_VIEW, "setAnnotationMode", null, new Class[] {boolean.class}, false);
    }

    private static void setPointerPoint(WhiteboardBaseView imageView, float x,float y,int id,boolean isMyself,int userType,float fScale){
        invoke(WHITEBOARD_BASE_VIEW, "setPointerPoint", imageView, new Class[] {float.class,float.class,int.class,boolean.class,int.class,float.class}, x, y,id,isMyself,userType,fScale);
    }

    private static void setPathPoints(WhiteboardBaseView imageView, float[] x,float[] y,int id,int userType){
        Log.i(TAG, "TouchEventHandler setPathPoints");
        invoke(WHITEBOARD_BASE_VIEW, "setPathPoints", imageView, new Class[] {float[].class,float[].class,int.class,int.class}, x, y,id,userType);
    }

    /**
     * Both overloads call setPointerPoints, and the parameter types array picks the target
     * overload, so it must list the exact primitive and array classes in order.
     */
    private static void setPointerPoints(WhiteboardBaseView imageView, float[] x,float[] y,int id,int userType,float fScale){
        invoke(WHITEBOARD_BASE_VIEW, "setPointerPoints", imageView, new Class[] {float[].class,float[].class,int.class,int.class,float.class}, x, y,id,userType,fScale);
    }
    private static void setPointerPoints(WhiteboardBaseView imageView, float[] x,float[] y,int id,boolean isMyself,int userType,float fScale){
        invoke(WHITEBOARD_BASE_VIEW, "setPointerPoints", imageView, new Class[] {float[].class,float[].class,int.class,boolean.class,int.class,float.class}, x, y,id,isMyself,userType,fScale);
    }

    /**
     * The hashCode in the log identifies which view instance got the call; the call itself still
     * goes through invoke.
     */
    private static void setCanvasSize(WhiteboardBaseView imageView, int width,int height){
        if(imageView!=null){
            GNetTangLogger.info("TouchEventHandler setCanvasSize "+imageView.hashCode());
        }
        invoke(WHITEBOARD_BASE_VIEW, "setCanvasSize", imageView, new Class[] {int.class, int.class},width,height);
    }

    private static void clearCanvas(WhiteboardBaseView imageView){
        if(imageView!=null){
            GNetTangLogger.info("TouchEventHandler clearCanvas "+imageView.hashCode());
        }
        invoke(WHITEBOARD_BASE_VIEW, "clear", imageView, new Class[] {});
    }

    private static void setToolType(int type){
        invoke(WHITEBOARD_BASE_VIEW, "setToolType", null, new Class[] {int.class},type);
    }

    private static void setPaintColor(int paintColor){
        invoke(WHITEBOARD_BASE_VIEW, "setPaintColor", null, new Class[] {int.class},paintColor);
    }

    private static void setPaintStrokeWidth(int width){
        invoke(WHITEBOARD_BASE_VIEW, "setPaintStrokeWidth", null, new Class[] {int.class},width);
    }

    /**
     * Runs the named declared method of classStr on imageView, or on whiteboardBaseView when
     * imageView is null; with no view at all it does nothing. Only the four reflective checked
     * exceptions are caught and printed; for example, a missing method prints
     * NoSuchMethodException and returns.
     */
    private static void invoke(String classStr, String method, @Nullable WhiteboardBaseView imageView, Class[] types, Object... params) {
        try {
            if(imageView==null){
                imageView=whiteboardBaseView;
            }
            if(imageView!=null){
                // The method is looked up again on every call, and setAccessible allows private
                // targets.
                Class<?> clazz = Class.forName(classStr);
                Method method1 = clazz.getDeclaredMethod(method, types);
                method1.setAccessible(true);
                method1.invoke(imageView, params);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
