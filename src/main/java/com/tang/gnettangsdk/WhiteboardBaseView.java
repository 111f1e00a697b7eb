/*
 * Records whiteboard strokes on an off-screen bitmap and paints that bitmap, an optional looping
 * Movie and a pointer dot in onDraw. Local touches enter through handlePaint; they are smoothed
 * into quadratic paths keyed by pointer id, drawn on the bitmap and passed through sendPoints to
 * TouchEventHandler. Strokes from elsewhere arrive through setPathPoints, setPointerPoint and the
 * two setPointerPoints overloads; these divide coordinates by tailScale and draw under reserved
 * negative keys. setCanvasSize or reSize must run first to create the bitmap and set tailScale,
 * and until then onDraw shows no strokes. All drawing shares one Paint, which each method restyles
 * before use.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WhiteboardBaseView extends ImageView {
    private static final String TAG = "WhiteboardBaseView";
    private static final String TAG_PRINT = "WBPrint";

    /**
     * Listener for document switches and for each new canvas size in pixels; calls are made
     * synchronously and skipped while no callback is set.
     */
    public interface WhiteboardCallback {
        void onDocumentChanged(String uuid);
        void onCanvasSizeChanged(int w, int h);
    }
    private WhiteboardCallback mWhiteboardCallback;
    public void setWhiteboardCallback(WhiteboardCallback whiteboardCallback) {
        this.mWhiteboardCallback = whiteboardCallback;
    }
    public WhiteboardCallback getWhiteboardCallback() {
        return mWhiteboardCallback;
    }
    /**
     * Forwards to the callback only when one is set; nothing in the view itself changes.
     */
    private void notifyDocumentChanged(String uuid) {
        if (getWhiteboardCallback() != null) {
            getWhiteboardCallback().onDocumentChanged(uuid);
        }
    }

    /**
     * Read only in init, so it must already be true at construction for mColorPaint to exist when
     * debug labels are drawn.
     */
    private boolean isDebug = false;
    private int fontSize = 18;
    /**
     * Offsets, in pixels, from a stroke's first point to where its debug colour label is drawn.
     */
    private int xOffset = 30;
    private int yOffset = -30;
    private int defaultColor = Color.BLACK;
    private int defaultStrokeWidth = 1;
    /**
     * With a tolerance of 0 the distance checks below pass for every finite pair of points, so
     * each new point extends the curve.
     */
    private final static float TOUCH_TOLERANCE = 0;
    private final static int TAIL = 10;
    /**
     * Tool codes compared against currentToolType; NONE is also the tool value sent with every
     * outgoing point.
     */
    private final static int NONE = 0;
    private final static int GRAFFITI = 5;
    private final static int POINTER = 6;
    private final static int ERASER = 9;

    private Size boardSize;
    private Bitmap mBitmap;//画布加上笔迹后产生的图片
    private Canvas mCanvas;//用于保存笔迹
    /**
     * Strokes in progress by key: non-negative keys are local touch pointer ids, -1 holds the path
     * from setPathPoints, -2 the pointer dot (its presence makes onDraw paint it) and -3 the
     * stroke received point by point. Entries are rewound and reused; only -2 is ever removed.
     */
    private Map<Integer, PathData> pathDataMap = new HashMap<>();
    /**
     * Set through setToolType; decides in handlePaint whether touches erase, move the pointer dot
     * or draw.
     */
    private int currentToolType = NONE;
    /**
     * Colour and width for strokes drawn from local touches; setTailColor derives the width from
     * screen density.
     */
    private int currentSelfColor = Color.BLACK;
    private int currentSelfLineWidth = 1;
    private Paint mPaint;
    private Paint mColorPaint;

    /**
     * Fill colour of the pointer dot, parsed on every onDraw that shows it.
     */
    private String pointerColor = "#F11A02";
    private Path pointerPath;
    /**
     * Pixel size of the drawing bitmap; pointer moves beyond it are ignored.
     */
    private int canvasRight;
    private int canvasBottom;
    private float pointerRadius = 11;
    private boolean isPointer = false;
    private final int tailLineWidth = 6;
    /**
     * Ratio of document units to view pixels: outgoing points are multiplied by it, incoming ones
     * divided. Example: a 1600-wide document on a 1080-pixel canvas gives about 1.481.
     */
    private float tailScale = 1;
    private Movie movie;
    private int currentAnimationTime;
    private long movieStart;
    /**
     * Layer type to restore when the movie is removed; -1 means none has been saved.
     */
    private int saveLayerType = -1;
    /**
     * Either flag makes sendPoints scale outgoing points by tailScale.
     */
    private boolean isVideoAnnotation = false;
    private boolean isWhiteboardAnnotation = false;
    /**
     * Set by ACTION_DOWN and cleared by ACTION_UP, so move and up events without a preceding down
     * are ignored.
     */
    private boolean responseActionDown = false;
    /**
     * Document width last passed to setCanvasSize, used by reSize to recompute tailScale.
     */
    private int otherWidth = 0;
    /**
     * When true, the next setPointerPoints batch starts a new stroke even if it is not marked as a
     * first point.
     */
    private boolean needResetFirstPoint = false;

    public WhiteboardBaseView(Context context) {
        super(context);
        init();
    }

    public WhiteboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteboardBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Round joins and caps keep the smoothed curves free of sharp corners; the debug label paint
     * exists only if isDebug was already true.
     */
    private void init() {
        Log.i(TAG, "init WhiteboardBaseView");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(defaultColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(defaultStrokeWidth);
        pointerPath = new Path();
        if (isDebug) {
            mColorPaint = new Paint();
            mColorPaint.setAntiAlias(true);
            mColorPaint.setTextSize(fontSize);
            mColorPaint.setColor(Color.WHITE);
        }
    }

    /**
     * Fits a newWidth by newHeight document into the view keeping its aspect ratio, then replaces
     * the bitmap and resets tailScale. The divisor of whichever branch runs below must be
     * non-zero.
     */
    private void setCanvasSize(int newWidth, int newHeight) {
        GNetTangLogger.info(String.format(Locale.getDefault(), "setCanvasSize newWidth=%d newHeight=%d", newWidth, newHeight));
        int pw = 0, ph = 0; //打印父布局实际宽高
        View parent = (View) this.getParent();
        if (parent != null) {
            pw = parent.getMeasuredWidth();
            ph = parent.getMeasuredHeight();
        }
        GNetTangLogger.info(String.format(Locale.getDefault(), "setCanvasSize newWidth=%d newHeight=%d width=%d height=%d pw=%d ph=%d", newWidth, newHeight, this.getWidth(), this.getHeight(), pw, ph));
        otherWidth = newWidth;
        // Layout params hold MATCH_PARENT or WRAP_CONTENT as negative values; in that case the
        // laid-out size is used instead.
        int viewWidth = getLayoutParams().width;
        int viewHeight = getLayoutParams().height;
        String log = String.format(Locale.getDefault(), "setCanvasSize viewWidth=%d viewHeight=%d", viewWidth, viewHeight);
        GNetTangLogger.info(log);
        Log.i(TAG, log);
        if (viewWidth < 0 || viewHeight < 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        // The old bitmap is freed first; its strokes are lost and the canvas is rebound to the
        // new, blank bitmap below.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // A portrait view fixes the width and derives the height; otherwise the height is fixed.
        // Example: view 1080x1920 and document 1600x900 give 1080 by 1080*900/1600 = 607 (integer
        // division); view 1920x1080 with the same document gives 1080*1600/900 = 1920 by 1080.
        if (viewWidth < viewHeight) {
            canvasRight = viewWidth;
            canvasBottom = canvasRight * newHeight / newWidth;//缩放算法：按比例缩放
        } else {
            canvasRight = viewHeight * newWidth / newHeight;
            canvasBottom = viewHeight;
        }
        // Example: document width 1600 on canvasRight 1080 gives tailScale 1.481; on 1920 it gives
        // 0.833.
        if (canvasRight != 0 && newWidth != 0) {
            tailScale = (newWidth * 1f) / canvasRight;
        }
        log = String.format(Locale.getDefault(), "setCanvasSize tailScale=%f", tailScale);
        GNetTangLogger.info(log);
        Log.i(TAG, log);
        log = String.format(Locale.getDefault(), "setCanvasSize canvasRight=%d canvasBottom=%d newWidth=%d newHeight=%d viewWidth=%d viewHeight=%d otherWidth=%d tailScale=%f",
                canvasRight, canvasBottom, newWidth, newHeight, viewWidth, viewHeight, otherWidth, tailScale);
        GNetTangLogger.info(log);
        Log.i(TAG, log);
        try {
            // The listener hears the new size before the bitmap exists; a zero width or height
            // leaves mBitmap null.
            if (getWhiteboardCallback() != null) { getWhiteboardCallback().onCanvasSizeChanged(canvasRight, canvasBottom); }
            if (canvasRight > 0 && canvasBottom > 0) { mBitmap = Bitmap.createBitmap(canvasRight, canvasBottom, Bitmap.Config.ARGB_4444); }
        } catch (Exception e) {
            log = String.format(Locale.getDefault(), "setCanvasSize createBitmap error=%s", e.getMessage());
            GNetTangLogger.error(log);
            Log.e(TAG, log, e);
        }
        // One Canvas is reused and rebound to each new bitmap; setBitmap must follow every bitmap
        // replacement or strokes would target the recycled one.
        if (mCanvas == null) { mCanvas = new Canvas(); }
        mCanvas.setBitmap(mBitmap);
    }

    /**
     * Debug log of an incoming point, marked when it starts a stroke.
     */
    private void printReceivedPoints(float x, float y, boolean firstPoint) {
        Log.d("PointsReceived", getFormatPoint(x, y) + " " + (firstPoint ? "第一个点" : ""));
    }
    private StringBuilder pointBuilder;
    private int pointCount;
    /**
     * Logs one outgoing touch by its raw action; handlePaint calls it only for move and up events.
     */
    private void printSendingPoints(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e("PointsSend down", getFormatPoint(e.getX(), e.getY()) + "  PointerId=" + e.getPointerId(e.getActionIndex()));
        } else if (MotionEvent.ACTION_MOVE == e.getAction()) {
            Log.d("PointsSend move", getFormatPoint(e.getX(), e.getY()) + "  PointerId=" + e.getPointerId(e.getActionIndex()));
        } else if (MotionEvent.ACTION_UP == e.getAction()) {
            Log.d("PointsSend up", getFormatPoint(e.getX(), e.getY()) + "  PointerId=" + e.getPointerId(e.getActionIndex()));
        } else {
            Log.d("PointsSend ????", getFormatPoint(e.getX(), e.getY()));
        }
    }
    /**
     * Pads each coordinate to ten characters so logged columns line up. Example: 12.5 formats as
     * "12.50000" (eight characters) and gains two leading spaces.
     */
    private String getFormatPoint(float x, float y) {
        String sx = String.format("%4.5f", x);
        String sy = String.format("%4.5f", y);
        while (sx.length() < 10) { sx = " " + sx; }
        while (sy.length() < 10) { sy = " " + sy; }
        return sx + "," + sy;
    }
    /**
     * Display density, or 1 when there is no context; used to widen annotation lines on dense
     * screens.
     */
    private float getDeviceScale() {
        Context context = getContext();
        return context == null ? 1 : context.getResources().getDisplayMetrics().density;
    }

    // type: 0 按下, 1 抬起, 2 移动
    private void sendPoints(int type, int pointCount , float[] xPoints, float[] yPoints, int toolType, @Nullable float[] pressures, @Nullable float[] sizes) {
        // In annotation modes the arrays are scaled in place from view pixels to document units,
        // e.g. x 540 with tailScale 1.481 becomes about 800; every caller here builds fresh
        // arrays, so no caller sees the change.
        if (isVideoAnnotation || isWhiteboardAnnotation) {
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] = xPoints[i]*tailScale;
                yPoints[i] = yPoints[i]*tailScale;
            }
        }
        GNetTangLogger.info("WhiteboardBaseView sendPoints. tailScale = " + tailScale);
        Log.d(TAG, "sendPoints. tailScale = " + tailScale);
        // Points are dropped when TouchEventHandler.isViewExist returns false for this view.
        if (TouchEventHandler.isViewExist(this)) {
            TouchEventHandler.handleTouchEvent(TouchEventHandler.getCPtr(this), type, pointCount, xPoints, yPoints, toolType, pressures, sizes);
        }
    }

    /**
     * Removing key -2 is what stops onDraw from painting the pointer dot.
     */
    private void deletePointer() {
        isPointer = false;
        if (this.pathDataMap != null) {
            this.pathDataMap.remove(-2);
        }
        invalidate();
    }

    /**
     * Eraser input sends only the position with the given type; nothing is drawn or removed
     * locally.
     */
    private void doErase(int type, float x, float y) {
        sendPoints(type, 1, new float[]{x}, new float[]{y}, NONE, null, null);
    }

    /**
     * Starts a local stroke under the pointer id, or under -2 with pointerPath for the pointer
     * tool. An existing path for the id is rewound and reused, and a fresh PathData records the
     * start point as the first control point.
     */
    private void onTouchDown(int id, float x, float y) {
        Log.d(TAG, "onTouchDown id=" + id + " (" + x + ", " + y + ")");
        Path path;
        if (currentToolType == POINTER) {
            path = pointerPath;
        } else {
            if (this.pathDataMap.containsKey(id)) {
                path = pathDataMap.get(id).getmPath();
            } else {
                path = new Path();
            }
        }
        path.rewind();
        path.moveTo(x, y);
        PathData pathData = new PathData(path, x, y);
        pathDataMap.put(id, pathData);

        // handlePaint sets responseActionDown just before calling here, so a dot is always stamped
        // and a tap without movement still leaves a mark.
        if (responseActionDown) {
            setPaintStyle(currentSelfColor, currentSelfLineWidth, Paint.Style.STROKE);
            if (mCanvas != null) mCanvas.drawPoint(x, y, mPaint);
        }

        if (isDebug) {
            if (mCanvas != null) mCanvas.drawText("" + currentSelfColor, xOffset + x, yOffset + y, mColorPaint);
        }

        // The down point is sent in view pixels; sendPoints applies tailScale itself.
        sendPoints(0, 1, new float[]{x}, new float[]{y}, NONE, null, null);
    }

    /**
     * Extends every tracked stroke whose pointer appears in this event; keys with no matching
     * pointer, including the negative reserved ones, are skipped.
     */
    private void onTouchMove(MotionEvent event) {
        for (int id : this.pathDataMap.keySet()) {
            int index = event.findPointerIndex(id);
            PathData pathData = this.pathDataMap.get(id);
            if (index == -1) {
                continue;
            }
            float x1 = pathData.getPrimaryX();
            float y1 = pathData.getPrimaryY();
            float x2 = event.getX(index);
            float y2 = event.getY(index);
            float dx = Math.abs(x2 - x1);
            float dy = Math.abs(y2 - y1);
            // Smoothing: the previous point becomes the control point and the curve ends at the
            // midpoint. Example: previous (10, 10) and new (20, 30) add a curve to (15, 20) with
            // control (10, 10); the new point is stored for the next segment.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                pathData.getmPath().quadTo(x1, y1, (x2 + x1) / 2, (y2 + y1) / 2);
                pathData.setPrimaryX(x2);
                pathData.setPrimaryY(y2);
            }
            // The paint is restyled every time because onDraw leaves it in FILL style with the
            // pointer colour.
            setPaintStyle(currentSelfColor, currentSelfLineWidth, Paint.Style.STROKE);
            if (mCanvas != null) {
                // The whole accumulated path, not only the new segment, is drawn onto the bitmap
                // on each move.
                mCanvas.drawPath(pathData.getmPath(), mPaint);
            }
            Log.v("WhiteboardBaseView", "x ,y : " + x2 + " ," + y2);
            // One point per tracked pointer is sent, each as a separate move.
            sendPoints(2, 1, new float[]{x2}, new float[]{y2}, NONE, null, null);
        }
    }

    /**
     * Only reports the lift; the stroke's entry stays in pathDataMap and is rewound by the next
     * down with the same id.
     */
    private void onTouchUp(int id, float x, float y) {
        Log.d(TAG, "onTouchUp id=" + id + " (" + x + ", " + y + ")");
        sendPoints(1, 1, new float[]{x}, new float[]{y}, NONE, null, null);
    }

    /**
     * These setters only change the values used by the next local stroke; the paint itself is
     * restyled when drawing.
     */
    private void setPaintColor(int color) {
        this.currentSelfColor = color;
    }

    private void setPaintStrokeWidth(int StrokeWidth) {
        this.currentSelfLineWidth = StrokeWidth;
    }

    private void setPaintStyle(int color, int width, Paint.Style style) {
        mPaint.setStyle(style);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
    }

    /**
     * Draws a complete stroke received in document units under key -1, replacing the one held
     * there. XPoints needs at least one point and YPoints must be at least as long; both are
     * divided by tailScale in place, so with 0.833 an x of 800 becomes about 960.
     */
    private void setPathPoints(float[] XPoints, float[] YPoints, int width, int color) {
        GNetTangLogger.info("setPathPoints V([F[FII)");
        Log.i(TAG, "WhiteboardBaseView setPathPoints  V([F[FII) " + mBitmap + " " + (mBitmap != null ? mBitmap.getWidth() : 0) + " " + (mBitmap != null ? mBitmap.getHeight() : 0) + " " + XPoints[0] + " " + YPoints[0] + " " + tailScale);
        for (int i = 0; i < XPoints.length; i++) {
            XPoints[i] = XPoints[i]/tailScale;
            YPoints[i] = YPoints[i]/tailScale;
        }
        isPointer = false;
        int penColor = color;
        // The width is used as given, without the tailScale reduction the other receivers apply.
        setPaintStyle(penColor, width, Paint.Style.STROKE);
        Path tmpPath;
        if (this.pathDataMap.containsKey(-1)) {
        	tmpPath = pathDataMap.get(-1).getmPath();
        } else {
        	tmpPath = new Path();
        }
        tmpPath.rewind();
        tmpPath.moveTo(XPoints[0], YPoints[0]);
        PathData pathData = new PathData(tmpPath, XPoints[0], YPoints[0]);
        pathDataMap.put(-1, pathData);
        // Each pair of neighbouring points adds one smoothed segment, and the path so far is drawn
        // after every segment.
        for (int i = 0; i < XPoints.length - 1; i++) {
            float primaryX = XPoints[i];
            float primaryY = YPoints[i];
            float x2 = XPoints[i + 1];
            float y2 = YPoints[i + 1];
            float dx = Math.abs(x2 - primaryX);
            float dy = Math.abs(y2 - primaryY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                tmpPath.quadTo(primaryX, primaryY, (x2 + primaryX) / 2, (y2 + primaryY) / 2);
            } else {
                tmpPath.lineTo(primaryX, primaryY);
            }
            if (mCanvas != null) {
                mCanvas.drawPath(tmpPath, mPaint);
            }
        }
        invalidate();
    }

    /**
     * Receives one point in document units. The POINTER type moves the dot to a circle of
     * pointerRadius under key -2; any other type continues the stroke under key -3, so a point
     * with firstPoint true must arrive before later ones.
     */
    private void setPointerPoint(float x, float y, int type, boolean firstPoint, int color, float width) {
        GNetTangLogger.info("setPathPoints V(FFIZIF)");
        x = x/tailScale;
        y = y/tailScale;
        Log.v(TAG, "setPointerPoint.   x, y = " + x + ", " + y + ", tailScale : " + tailScale);

        if (type == POINTER) {
            isPointer = true;

            pointerPath.rewind();
            pointerPath.moveTo(x, y);
            PathData pathData = new PathData(pointerPath, x, y);
            pathDataMap.put(-2, pathData);
            pointerPath.addCircle(x, y, this.pointerRadius, Path.Direction.CW);
        } else {
            Log.i(TAG, "isFirstPoint : " + firstPoint);
            isPointer = false;
            int penColor = color;
            // Widths shrink when the document is larger than the canvas but are never enlarged.
            // Example: width 6 with tailScale 1.481 gives (int)4.05 = 4; with 0.833 it stays 6.
            float JavaRenderScale = tailScale < 1 ? 1 : tailScale;
            setPaintStyle(penColor, (int)(width / JavaRenderScale), Paint.Style.STROKE);
            Path tmpPath;
            // A first point only restarts the path; nothing is drawn until the next point arrives.
            if (firstPoint) {
                if (this.pathDataMap.containsKey(-3)) {
                    tmpPath = pathDataMap.get(-3).getmPath();
                } else {
                    tmpPath = new Path();
                }
                tmpPath.rewind();
                tmpPath.moveTo(x, y);
                PathData pathData = new PathData(tmpPath, x, y);
                pathDataMap.put(-3, pathData);
            } else {
                PathData pathData = pathDataMap.get(-3);
                tmpPath = pathData.getmPath();
                float primaryX = pathData.getPrimaryX();
                float primaryY = pathData.getPrimaryY();
                float x2 = x;
                float y2 = y;
                float dx = Math.abs(x2 - primaryX);
                float dy = Math.abs(y2 - primaryY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    tmpPath.quadTo(primaryX, primaryY, (x2 + primaryX) / 2, (y2 + primaryY) / 2);
                    pathData.setPrimaryX(x2);
                    pathData.setPrimaryY(y2);
                }
                if (mCanvas != null) {
                    mCanvas.drawPath(tmpPath, mPaint);
                }
            }

        }

        invalidate();
    }

    /**
     * Receives a batch of stroke points in document units under key -3, smoothed the same way as
     * local touches. An empty x array returns at once; y must be at least as long as x.
     */
    private void setPointerPoints(float[] x, float[] y, int type, boolean firstPoint, int color, float width) {
        GNetTangLogger.info("setPathPoints V([F[FIZIF) type=" + type);
        Log.d(TAG, "setPointerPoints V([F[FIZIF)");
        if (x.length <= 0) { return; }
        for (int i = 0; i < x.length; i++) {
            printReceivedPoints(x[i], y[i], firstPoint);
            x[i] = x[i] / tailScale;
            y[i] = y[i] / tailScale;
        }

        Log.i(TAG, "isFirstPoint : " + firstPoint);
        isPointer = false;
        int tmpWidth = (int) ((float) width / (tailScale < 1 ? 1 : tailScale));
        int tmpColor = color;
        setPaintStyle(tmpColor, tmpWidth, Paint.Style.STROKE);

        Path tmpPath;
        // A new stroke starts at x[0]; needResetFirstPoint is consumed here.
        if (firstPoint || this.needResetFirstPoint) {
            needResetFirstPoint = false;
            if (this.pathDataMap.containsKey(-3)) {
                tmpPath = pathDataMap.get(-3).getmPath();
            } else {
                tmpPath = new Path();
            }
            tmpPath.rewind();
            tmpPath.moveTo(x[0], y[0]);
            PathData pathData = new PathData(tmpPath, x[0], y[0]);
            pathDataMap.put(-3, pathData);

            if (isDebug) {
                if (mCanvas != null) mCanvas.drawText("" + tmpColor, xOffset + x[0], yOffset + y[0], mColorPaint);
            }
        }
        PathData pathData = pathDataMap.get(-3);

        for (int i = 0; i < x.length; i++) {
            // When this batch starts the stroke, x[0] is already the move-to point and is skipped;
            // otherwise it becomes the next segment.
            if (firstPoint && 0 == i) { continue; }

            float primaryX = pathData.getPrimaryX();
            float primaryY = pathData.getPrimaryY();
            float x2 = x[i];
            float y2 = y[i];
            float dx = Math.abs(x2 - primaryX);
            float dy = Math.abs(y2 - primaryY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                pathData.getmPath().quadTo(primaryX, primaryY, (x2 + primaryX) / 2, (y2 + primaryY) / 2);
                pathData.setPrimaryX(x2);
                pathData.setPrimaryY(y2);
            }
        }
        // The path is drawn once per batch rather than once per point.
        if (mCanvas != null) {
            mCanvas.drawPath(pathData.getmPath(), mPaint);
        }

        invalidate();
    }

    /**
     * Replays a whole stroke in one call, always restarting key -3 at the first point. The loop
     * begins at index 0, so the first segment has zero length and only later points add visible
     * curve; an empty array does nothing.
     */
    private void setPointerPoints(float[] XPoints, float[] YPoints, int type, int color, float width) {
        GNetTangLogger.info("setPathPoints V([F[FIIF) type=" + type);
        Log.d(TAG, "setPointerPoints V([F[FIIF)");
        if (XPoints.length > 0) {
            Log.v(TAG, "later in meeting call setPointerPoints.");
            isPointer = false;
            float JavaRenderScale = tailScale < 1 ? 1 : tailScale;
            setPaintStyle(color, (int)(width / JavaRenderScale), Paint.Style.STROKE);
            for (int i = 0; i < XPoints.length; i++) {
                XPoints[i] = XPoints[i] / tailScale;
                YPoints[i] = YPoints[i] / tailScale;
                Log.v(TAG, "setPointerPoints.   x, y = " + XPoints[i] + ", " + YPoints[i] + ", tailScale : " + tailScale);
            }
            Path tmpPath;
            if (this.pathDataMap.containsKey(-3)) {
                tmpPath = pathDataMap.get(-3).getmPath();
            } else {
                tmpPath = new Path();
            }
            tmpPath.rewind();
            tmpPath.moveTo(XPoints[0], YPoints[0]);
            PathData pathData = new PathData(tmpPath, XPoints[0], YPoints[0]);
            pathDataMap.put(-3, pathData);
            for (int i = 0; i < XPoints.length; i++) {
                float primaryX = pathData.getPrimaryX();
                float primaryY = pathData.getPrimaryY();
                float x2 = XPoints[i];
                float y2 = YPoints[i];
                float dx = Math.abs(x2 - primaryX);
                float dy = Math.abs(y2 - primaryY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    tmpPath.quadTo(primaryX, primaryY, (x2 + primaryX) / 2, (y2 + primaryY) / 2);
                    pathData.setPrimaryX(x2);
                    pathData.setPrimaryY(y2);
                }
            }
            if (mCanvas != null) {
                mCanvas.drawPath(tmpPath, mPaint);
            }
            invalidate();
        }
    }

    /**
     * Routes a touch by tool: the eraser sends positions only, the pointer tool moves the dot and
     * sends its position, and other tools draw local strokes. Only ACTION_DOWN starts a gesture;
     * secondary pointer down and up events end here with no effect in any mode.
     */
    public void handlePaint(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                responseActionDown = true;
                if (currentToolType == ERASER) {
                    Log.e(TAG, "down. x : " + event.getX() + ", y : " + event.getY());
                    doErase(0, event.getX(), event.getY());
                    return;
                }
                // The pointer tool uses key -2 so onDraw paints the dot from pointerPath; other
                // tools key by the touching pointer's id.
                int id = currentToolType == POINTER ? -2 : event.getPointerId(actionIndex);
                onTouchDown(id, event.getX(actionIndex), event.getY(actionIndex));
                break;
            case MotionEvent.ACTION_MOVE:
                printSendingPoints(event);
                if (responseActionDown) {
                    if (currentToolType == ERASER) {
                        Log.e(TAG, "move. x : " + event.getX() + ", y : " + event.getY());
                        doErase(2, event.getX(), event.getY());
                        return;
                    }
                    if (currentToolType == POINTER) {
                        // Moves beyond the canvas's right or bottom edge are neither shown nor
                        // sent. The circle replaces the path, so only one dot is visible.
                        if (canvasRight >= event.getX() && canvasBottom >= event.getY()) {
                            pointerPath.rewind();
                            pointerPath.addCircle(event.getX(), event.getY(), pointerRadius, Path.Direction.CW);
                            isPointer = true;
                            //send touch event
                            sendPoints(2, 1, new float[]{event.getX()}, new float[]{event.getY()}, NONE, null, null);
                        }
                    } else {
                        isPointer = false;
                        onTouchMove(event);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentToolType != GRAFFITI) {
                    return;
                }
                break;
            case MotionEvent.ACTION_UP:
                printSendingPoints(event);
                if (responseActionDown) {
                    if (currentToolType == ERASER) {
                        Log.e(TAG, "up. x : " + event.getX() + ", y : " + event.getY());
                        doErase(1, event.getX(), event.getY());
                    } else {
                        onTouchUp(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex));
                    }
                    // Clearing the flag ends the gesture, so later moves are ignored until the
                    // next down.
                    responseActionDown = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentToolType != GRAFFITI) {
                    return;
                }
                break;
            default:
                GNetTangLogger.info("handlePaint unknown MotionEvent action " + action);
                Log.e(TAG, "unknown MotionEvent action " + action);
                return;
        }
    }

    /**
     * Empties every path but keeps its key, then wipes the bitmap; key -2 therefore remains and
     * onDraw keeps drawing the now empty pointer path.
     */
    public void clear() {
        Log.i(TAG, "WhiteboardBaseView call clear " + hashCode());
        GNetTangLogger.info("WhiteboardBaseView clear " + hashCode());
        if (this.pathDataMap != null) {
            for (PathData pathData : this.pathDataMap.values()) {
            	pathData.getmPath().rewind();
            }
        }
        if (mCanvas != null && mBitmap != null) {
            // CLEAR mode zeroes colour and alpha, so whatever lies behind the view shows through.
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        } else {
            GNetTangLogger.info("WhiteboardBaseView clear but mCanvas is null.");
            Log.d(TAG, "in clear. mCanvas == null");
        }
        invalidate();
    }

    /**
     * Exceptions from the standard drawing pass are caught and logged with the background bitmap
     * and its state; the log reports recycled=true also when there is no bitmap.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Drawable d = getBackground();
            Bitmap bitmap = null;
            if (d != null && d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }
            String msg = String.format(Locale.CHINESE, "draw exception:%s bitmap=%s recycled=%s", e.getMessage()
                    , String.valueOf(bitmap), bitmap != null && !bitmap.isRecycled() ? "false" : "true");
            GNetTangLogger.info(msg);
        }
    }

    /**
     * A non-null movie forces a software layer after remembering the current type; passing null
     * restores the saved type if there is one.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        if (movie == null) {
            //恢复原有的渲染方式
            if (-1 != saveLayerType) {
                setLayerType(saveLayerType, null);
            }
        } else {
            //需要播放动画GIF前，设置软件渲染方式
            saveLayerType = getLayerType();
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Paints in order: movie frame stretched to the view, stroke bitmap at the origin, pointer
     * dot, then the ImageView's own drawable on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            // The first frame drawn fixes the start time for every later frame.
            if (0 == movieStart) {
                movieStart = now;
            }

            int dur = movie.duration();
            // A movie reporting zero duration loops on a 2000 ms cycle, so the modulo below never
            // divides by zero.
            if (dur == 0) {
                dur = 2000;
            }

            // Example: started at 1000 ms, now 3500 ms, duration 2000 gives frame time 500.
            currentAnimationTime = (int)((now - movieStart) % dur);
            movie.setTime(currentAnimationTime);
            canvas.save();
            // Stretches the movie to fill the view without keeping its aspect ratio.
            canvas.scale((float)getWidth() / (float)movie.width(), (float)getHeight() / (float)movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
        }

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);

            if (this.pathDataMap.containsKey(-2)) {
                // This leaves the shared paint in FILL style at width 1, which is why every stroke
                // method restyles it first.
                setPaintStyle(Color.parseColor(pointerColor), 1, Paint.Style.FILL);
                canvas.drawPath(pointerPath, mPaint);
            }
        } else Log.i(TAG, "mBitmap == null");

        //计算下一帧的内容
        if (movie != null) {
            // While a movie is set each frame requests the next, so it animates continuously; on
            // API 16 and above the request follows the display's frame timing.
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }

        try {
            // ImageView draws its source image after the whiteboard layers, so that image covers
            // them where it is opaque.
            super.onDraw(canvas);
        } catch (Exception e) {
            Drawable d = getBackground();
            Bitmap bitmap = null;
            if (d != null && d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }
            String msg = String.format(Locale.CHINESE, "onDraw exception:%s bitmap=%s recycled=%s", e.getMessage()
                    , String.valueOf(bitmap), bitmap != null && !bitmap.isRecycled() ? "false" : "true");
            GNetTangLogger.info(msg);
        }
    }

    /**
     * Logs canvas size, scale, bitmap size and the view's image state for debugging.
     */
    public final void print() {
        Log.d(TAG_PRINT, String.format(Locale.CHINESE, "canvasRight=%d canvasBottom=%d tailScale=%f mBitmap[%d-%d]\n" +
                        "background=%s src=%s scaleType=%s", canvasRight, canvasBottom, tailScale, mBitmap != null ? mBitmap.getWidth() : 0, mBitmap != null ? mBitmap.getHeight() : 0,
                getBackground(), getDrawable(), getScaleType()));
    }

    /**
     * Frees the bitmap and drops the canvas, pointer path and paint; methods that use those fields
     * are not usable on this view afterwards.
     */
    public void recycle() {
        Log.i(TAG, "recycle all");
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mCanvas != null) {
            mCanvas = null;
        }
        if (pointerPath != null) {
            pointerPath = null;
        }
        if (mPaint != null) {
            mPaint = null;
        }
        this.destroyDrawingCache();
    }

    /**
     * Switching to POINTER marks the pointer as shown; any other tool clears that flag.
     */
    private void setToolType(int toolType) {
        GNetTangLogger.info("WhiteboardBaseView setToolType " + toolType);
        this.currentToolType = toolType;
        isPointer = toolType == POINTER;
    }

    /**
     * Turns on annotation scaling and sets the local stroke colour and width. The width is
     * (int)density times 6, divided by the whole part of tailScale when it is at least 1. Example:
     * density 2.75 and tailScale 1.481 give 2*6/1 = 12.
     */
    public void setTailColor(int color) {
        isVideoAnnotation = true;
        this.currentSelfColor = color;
        Log.i(TAG, "setTailColor. tailScale = " + tailScale);
        int tmpTailScale = tailScale < 1 ? 1 : (int)tailScale;
        currentSelfLineWidth = (int)getDeviceScale() * tailLineWidth / tmpTailScale;//根据不同的分辨率计算不同的标注线宽。
        Log.i(TAG, "currentSelfLineWidth : " + currentSelfLineWidth);
    }

    /**
     * Switches scaling of outgoing points in sendPoints on or off.
     */
    public void setWhiteboardAnnotation(boolean whiteboardAnnotation) {
        isWhiteboardAnnotation = whiteboardAnnotation;
    }

    /**
     * Makes the canvas exactly newWidth by newHeight, without aspect fitting, and recomputes
     * tailScale from the document width of the last setCanvasSize. Example: otherWidth 1600 and
     * newWidth 800 give 2.0. Strokes on the old bitmap are lost.
     */
    public void reSize(int newWidth, int newHeight) {
        if (otherWidth != 0 && newWidth != 0) {
            tailScale = (float)otherWidth / (float) newWidth;
        }
        GNetTangLogger.info("WhiteboardBaseView reSize newWidth=" + newWidth + " newHeight=" + newHeight + " otherWidth="+otherWidth+" tailScale=" + tailScale);
        Log.e(TAG, "WhiteboardBaseView reSize newWidth=" + newWidth + " newHeight=" + newHeight + " otherWidth="+otherWidth+" tailScale=" + tailScale);

        // Unlike setTailColor, this width is not divided by tailScale.
        this.currentSelfLineWidth = (int)this.getDeviceScale() * tailLineWidth;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        this.canvasRight = newWidth;
        this.canvasBottom = newHeight;
        try {
            mBitmap = Bitmap.createBitmap(this.canvasRight, this.canvasBottom, Bitmap.Config.ARGB_4444);
            // The listener is told only when the bitmap was created without an exception.
            if (getWhiteboardCallback() != null) { getWhiteboardCallback().onCanvasSizeChanged(this.canvasRight, this.canvasBottom); }
        } catch (Exception e) {
            GNetTangLogger.error("reSize createBitmap error " + e.getMessage());
        }
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(mBitmap);
    }

    /**
     * One stroke: its path plus the last raw point, which serves as the control point of the next
     * smoothed segment.
     */
    private class PathData {
        private Path mPath;
        private float primaryX, primaryY;

        private PathData(Path path, float primaryX, float primaryY) {
            this.mPath = path;
            this.primaryX = primaryX;
            this.primaryY = primaryY;
        }

        private float getPrimaryX() {
            return primaryX;
        }

        private float getPrimaryY() {
            return primaryY;
        }

        private Path getmPath() {
            return mPath;
        }

        private void setPrimaryX(float primaryX) {
            this.primaryX = primaryX;
        }

        private void setPrimaryY(float primaryY) {
            this.primaryY = primaryY;
        }

        private void setmPath(Path mPath) {
            this.mPath = mPath;
        }
    }
}
