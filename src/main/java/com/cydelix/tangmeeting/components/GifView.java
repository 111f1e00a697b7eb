/*
 * Plays a GIF decoded with Movie from a raw resource in an endless loop, centred in the view, by
 * choosing the frame from elapsed time in onDraw and requesting the next frame at the end of each
 * draw.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 循环播放 raw 里的 GIF(加载动画)
 */
public class GifView extends View {

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software layer because Movie cannot draw on a hardware-accelerated canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int rawRes) {
        movie = Movie.decodeStream(getResources().openRawResource(rawRes));
        // Zero means the clock starts at the next draw, so a newly set resource plays from its
        // first frame.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes to the GIF unless the measure specs constrain it; with no movie or an empty size
        // it measures like a plain View.
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || getVisibility() != VISIBLE) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF reporting no duration gets 1000 ms so the modulo below never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Elapsed time modulo duration loops playback; e.g. 2500 ms into a 1000 ms GIF shows the
        // frame at 500 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        float left = (getWidth() - movie.width()) / 2f;
        float top = (getHeight() - movie.height()) / 2f;
        movie.draw(canvas, left, top);
        // Schedules the next frame; the early return above for a missing movie or hidden view
        // skips this, which stops the loop.
        postInvalidateOnAnimation();
    }
}
