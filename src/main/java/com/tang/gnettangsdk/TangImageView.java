/*
 * Static bitmap helpers for whiteboard overlays. They add or remove an overlay view sized from a
 * surface view's bitmap, tile watermark text over a bitmap, composite and scale bitmaps, and fit a
 * comment overlay's background into its parent. The methods share no state and can be called in
 * any order, except that destroyOverlayView expects a view that createOverlayView attached.
 * maskBitmap and mergeBitmap draw straight into their input when it is mutable, so callers get
 * that same object back; otherwise they draw into a mutable copy.
 */
package com.tang.gnettangsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class TangImageView {

    private static String TAG = "TangImageView";

    public static native int init();

    /**
     * Adds a centered overlay view to the parent of the surface view, showing its current bitmap.
     */
    @Deprecated
    public static WhiteboardBaseView createOverlayView(TangGLSurfaceView imageView) {
        WhiteboardBaseView layer = null;
        // With no parent, nothing is created and null is returned.
        ViewGroup parent = (ViewGroup) imageView.getParent();
        if (parent != null) {
            layer = new WhiteboardBaseView(imageView.getContext());
            layer.setScaleType(ImageView.ScaleType.MATRIX);
            layer.setVisibility(View.VISIBLE);
            Bitmap bluredBitmap = imageView.getBitmap();
            // The new layer is dropped without being attached when the surface has no bitmap.
            if (bluredBitmap == null) {
                return null;
            }
            int pw = imageView.getWidth();
            // Height keeps the bitmap's aspect ratio at the surface's width, using integer
            // division: a 1080-wide view showing a 1920x1080 bitmap gives 1080*1080/1920 = 607.
            int height = pw * bluredBitmap.getHeight() / bluredBitmap.getWidth();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pw, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layer.setLayoutParams(layoutParams);
            layer.setBackgroundDrawable(new BitmapDrawable(bluredBitmap));
            // The parent is used as any ViewGroup, but the params are RelativeLayout params so the
            // layer is centered.
            parent.addView(layer, layoutParams);
        }

        return layer;
    }

    @Deprecated
    public static void destroyOverlayView(WhiteboardBaseView overlayView) {
        // The overlay's parent is treated as any ViewGroup, which matches how
        // createOverlayView adds it.
        ViewGroup parentLayerView = (ViewGroup) overlayView.getParent();
        // A detached overlay is left untouched.
        if (parentLayerView != null) {
            parentLayerView.removeView(overlayView);
            overlayView.destroyDrawingCache();
        }
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other Drawable fails this cast.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    public static Bitmap maskBitmap(Bitmap bitmap, String mark, float fontsize, int color, float angle, float wSpace, float hSpace) {
        // A textAlpha of -1 keeps the alpha from color, and false makes wSpace and hSpace plain
        // pixel gaps between copies of the text.
        return maskBitmap(bitmap, mark, fontsize, color, -1, angle, false, wSpace, hSpace);
    }

    // Tiles the text, rotated by angle, over the bitmap; the source is recycled when a copy is used.
    public static Bitmap maskBitmap(Bitmap sourceBmp, String mark, float fontsize, int color, int textAlpha, float angle, boolean isAverageSpace, float wSpace, float hSpace) {
        // Null or recycled input returns null and recycles nothing.
        if (null == sourceBmp || sourceBmp.isRecycled()) {
            return null;
        }
        GNetTangLogger.info(String.format(Locale.getDefault(), "maskBitmap" +
                " mask=%s textSize=%f w=%d h=%d", mark, fontsize, sourceBmp.getWidth(), sourceBmp.getHeight()));
        Bitmap bitmap = null;
        try {
            int bmpWidth = sourceBmp.getWidth();
            int bmpHeight = sourceBmp.getHeight();
            // A mutable source is drawn on in place; an immutable one is copied to a mutable
            // ARGB_8888 bitmap.
            if (sourceBmp.isMutable()) {
                bitmap = sourceBmp;
            } else {
                bitmap = sourceBmp.copy(Bitmap.Config.ARGB_8888, true);
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            paint.setColor(color);
            paint.setTextSize(fontsize);
            if (textAlpha >= 0) {
                paint.setAlpha(textAlpha);
            }

            // The grid spans the image diagonal and starts above and left of the image, so that
            // after rotating about the center no corner is left bare. For 300x400 the diagonal is
            // 500, offsetX is -100 and offsetY is -50.
            float diag = (float) Math.sqrt(Math.pow(bmpWidth, 2) +
                    Math.pow(bmpHeight, 2));
            float offsetX = (bmpWidth - diag) / 2;
            float offsetY = (bmpHeight - diag) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // Rotation is about the image center (width and height halved by shifting).
            canvas.rotate(angle, bmpWidth >> 1, bmpHeight >> 1);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textWidth = paint.measureText(mark);
            float fontHeight = fontMetrics.bottom - fontMetrics.top;

            float scaleX = wSpace;
            float scaleY = hSpace;
            // In average mode wSpace and hSpace are multiples of the text's width and height
            // rather than pixel gaps.
            if (isAverageSpace) {
                scaleX = wSpace * textWidth;
                scaleY = hSpace * fontHeight;
            }

            // One extra column and row cover the remainder. For example, with diag 500, textWidth
            // 100 and wSpace 50 in pixel mode: 500/150 = 3, plus 1 gives 4 columns.
            int columns = (int) (diag / (isAverageSpace ? scaleX : textWidth + scaleX)) + 1;
            int rows = (int) (diag / (isAverageSpace ? scaleY : fontHeight + scaleY)) + 1;

            for (int indexY = 0; indexY < rows; indexY++) {
                for (int indexX = 0; indexX < columns; indexX++) {
                    // Each copy steps by gap plus text size. The y coordinate is the baseline,
                    // pushed down by fontHeight minus descent (truncated) so the glyphs sit inside
                    // their row.
                    canvas.drawText(mark, offsetX + indexX * (scaleX + textWidth), offsetY + indexY * (scaleY + fontHeight) + (int) (fontHeight - fontMetrics.descent), paint);
                }
            }
            // Undoes the rotation so the canvas state is balanced.
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs after the return as well. When a copy was drawn on, the source is recycled
            // even on success; when drawing happened in place, the source is the result and is
            // kept. On an exception the method returns null.
            if (bitmap != sourceBmp) {
                sourceBmp.recycle();
            }
        }

        return null;
    }

     public static Bitmap mergeBitmap(Bitmap backBmp, Bitmap foreBmp) {
            Bitmap newBitmap = null;
            // Any null or recycled input returns null.
            if (null == backBmp || backBmp.isRecycled() || foreBmp == null || foreBmp.isRecycled()) {
                return newBitmap;
            }
            GNetTangLogger.info(String.format(Locale.getDefault(), "mergeBitmap backBmp[w:%d h=%d] foreBmp[w:%d h=%d]", backBmp.getWidth(), backBmp.getHeight(), foreBmp.getWidth(), foreBmp.getHeight()));
            Canvas cv = null;
            int w = backBmp.getWidth();
            int h = backBmp.getHeight();
            int foreW = foreBmp.getWidth();
            int foreH = foreBmp.getHeight();
            // A mutable background is modified in place and returned; otherwise a mutable copy
            // with the same config is used.
            if (backBmp.isMutable()) {
                newBitmap = backBmp;
                cv = new Canvas(newBitmap);
            } else {
                newBitmap = backBmp.copy(backBmp.getConfig(), true);
                cv = new Canvas(newBitmap);
            }
            //scale the foreground to the background size when they differ
            if (w == foreW && h == foreH) {
                cv.drawBitmap(foreBmp, 0, 0, null);
            } else {
                Matrix matrix = new Matrix();
                // Scale factors stretch the foreground to the background's size, e.g. a 500x250
                // foreground over a 1000x500 background gives 2 and 2.
                matrix.postScale((float)w/foreW, (float)h/foreH);
                Bitmap saclebmp = Bitmap.createBitmap(foreBmp, 0, 0, foreBmp.getWidth(), foreBmp.getHeight(), matrix, true);
                cv.drawBitmap(saclebmp, 0, 0, null);
                // The temporary scaled bitmap is recycled because its pixels are already drawn
                // into newBitmap.
                saclebmp.recycle();
            }
            return newBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap origin, Float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);// 使用后乘
        // Builds a new filtered bitmap of the scaled size and leaves origin as it is; a scale of
        // 0.5 on 800x600 yields 400x300.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    public static void setCommentBackground(WhiteboardBaseView commentOverlay, TangGLSurfaceView imageView) {
        // The old background is read before it is replaced so its bitmap can be recycled
        // afterwards.
        Drawable drawable = commentOverlay.getBackground();
        Bitmap bitmap = imageView.getBitmap();
        GNetTangLogger.info(String.format(Locale.CHINESE, "setCommentBackground bitmap:%s recycled:%s",
                bitmap, (bitmap == null || bitmap.isRecycled()) ? "true" : "false"));
        // With no bitmap or no parent, the overlay is left unchanged.
        if (bitmap != null) {
            float bluredWidth = bitmap.getWidth();
            float bluredHeight = bitmap.getHeight();
            View parent = (View)commentOverlay.getParent();
            if (parent != null) {
                float pw = parent.getWidth();
                float ph = parent.getHeight();
                float width = 0;
                float height = 0;
                // Fits the bitmap into the parent keeping aspect ratio. Bitmaps at least as wide
                // as the parent shrink to its width, then to its height if still too tall.
                // Narrower ones keep their size unless too tall. With a 1000x800 parent: 2000x1000
                // gives 1000x500, 2000x2000 gives 800x800, 500x400 stays, and 500x1000 gives
                // 400x800.
                if (bluredWidth >= pw) {
                    height = bluredHeight / bluredWidth * pw;
                    if (height > ph) {
                        width = bluredWidth / bluredHeight * ph;
                        height = ph;
                    } else {
                        width = pw;
                    }
                } else {
                    if (bluredHeight <= ph) {
                        width = bluredWidth;
                        height = bluredHeight;
                    } else {
                        width = bluredWidth / bluredHeight * ph;
                        height = ph;
                    }
                }
                ViewGroup.LayoutParams commentLayerParams = commentOverlay.getLayoutParams();
                commentLayerParams.width = (int) width;
                commentLayerParams.height = (int) height;
                // Centering is applied only for RelativeLayout or FrameLayout params; other
                // layouts keep their own positioning.
                if (commentLayerParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams)commentLayerParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                } else if (commentLayerParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams)commentLayerParams).gravity = Gravity.CENTER;
                }
                commentOverlay.setLayoutParams(commentLayerParams);
                commentOverlay.setBackgroundDrawable(new BitmapDrawable(bitmap));

                // The previous bitmap is recycled only when it differs from the new one. Recycling
                // the same object would break the background just set, so that case is only
                // logged.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        GNetTangLogger.info(String.format(Locale.CHINESE, "setCommentBackground bitmap=%s, lastBitmap=%s",
                                bitmap, bitmapDrawable.getBitmap()));
                        if (bitmapDrawable.getBitmap() == bitmap) {
                            GNetTangLogger.error("setCommentBackground bitmap == lastBitmap!!! ");
                        } else {
                            Bitmap lastBitmap = bitmapDrawable.getBitmap();
                            if (!lastBitmap.isRecycled()) {
                                lastBitmap.recycle();
                            }
                        }
                    }
                }
            }
        }
    }
}
