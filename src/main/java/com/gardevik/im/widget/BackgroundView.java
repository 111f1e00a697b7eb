/*
 * Draws a dark rounded panel with a one-pixel light top edge, a mid-grey fill, three vertical
 * dividers that split it into four columns, and a small downward arrow at its bottom edge. Callers
 * set the panel size, the horizontal offset stX and the arrow position startX through setters, and
 * onDraw reads them on each pass. The setters do not invalidate, so new values appear only on the
 * next redraw.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class BackgroundView extends View{
	
	/**
	 * Left offset added to every x coordinate drawn, so all shapes shift right together; it
	 * defaults to 6 px.
	 */
	int stX = 6;
	int stY;
	/**
	 * Arrow's left x, measured from stX; the arrow is 10 px wide and its point is 5 px lower.
	 */
	int startX;
	/**
	 * Panel size used for drawing; it comes only from setWidth/setHeight, not from the view's
	 * measured size, and stays 0 until set.
	 */
	int width;
	int height;
	
	public int getStX() {
		return stX;
	}

	public void setStX(int stX) {
		this.stX = stX;
	}

	public int getStY() {
		return stY;
	}

	public void setStY(int stY) {
		this.stY = stY;
	}

	public BackgroundView(Context context) {
		super(context);
	}
	
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The dark base layer carries a shadow offset 3 px down, which gives the panel its drop
        // shadow.
        Paint paint = new Paint();
        paint.setARGB(255, 39, 39, 39);
        paint.setShadowLayer(3, 0, 3, Color.BLACK);   
        RectF r = new RectF(getStX(), 0, width, height);   
        canvas.drawRoundRect(r, 7, 7, paint);
        
        Paint paint1 = new Paint();
        paint1.setARGB(255, 153, 153, 152);
        // Inset 1 px on the left and top and 2 px on the right and bottom, forming a light border
        // layer.
        r = new RectF(getStX() + 1, 1, width - 2, height - 2);   
        canvas.drawRoundRect(r, 7, 7, paint1);
        
        Paint paint2 = new Paint();
        paint2.setARGB(255, 86, 86, 84);
        int y = 2;
        // The fill starts at y = 2 rather than 1, so the light layer stays visible only as a
        // one-pixel highlight along the top.
        r = new RectF(getStX() + 1, y, width - 2, height - 2);   
        canvas.drawRoundRect(r, 7, 7, paint2);
        
        //绘制分隔竖线
        Paint paint3 = new Paint();
        paint3.setARGB(255, 106, 106, 105);
		// Integer division drops the remainder; for example, width 202 gives padding 50 and lines
		// at stX + 51, 101 and 151.
		int padding = (width - 2) / 4;
		for(int i = 1; i < 4; i++){
			canvas.drawLine(getStX() + 1 + padding * i, 3, getStX() + 1 + padding * i, height - 4, paint3);
		}
        
        Paint paint4 = new Paint();
        paint4.setARGB(255, 39, 39, 39);
		Path path = new Path();   
	    path.moveTo(getStX() + startX, height);   
	    path.lineTo(getStX() + startX + 10, height);   
	    path.lineTo(getStX() + startX + 5, height + 5);   
	    path.close();   
	    canvas.drawPath(path, paint4);   
	    
	    
	    Paint paint5 = new Paint();
	    paint5.setARGB(255, 86, 86, 84);   
	    paint5.setShadowLayer(3, 0, 3, Color.BLACK);
	    Path path2 = new Path();   
	    // A fill-coloured triangle drawn 3 px higher covers the dark one, so the dark triangle
	    // shows only as a rim below it.
	    path2.moveTo(getStX() + startX, height - 3);   
	    path2.lineTo(getStX() + startX + 10, height - 3);   
	    path2.lineTo(getStX() + startX + 5, height + 5 - 3);   
	    path2.close();   
	    canvas.drawPath(path2, paint5); 
    }
	
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

}
