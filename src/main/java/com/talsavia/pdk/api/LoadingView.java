/*
 * Draws the loading overlay on a fixed 1920x1080 logical canvas. It shows a purple box, six yellow
 * squares with a green frame behind the one chosen by highlightIndex, and a centered message. Each
 * draw checks the display size and shrinks the whole canvas on smaller screens, while
 * LoadingTimerTask changes the index and posts redraws.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;

final class LoadingView extends View {	   
	private boolean largeScreen = true;
    private Display display;
    private Matrix matrix = null;
	private Paint paint;
	/**
	 * Half of the 1920x1080 layout, so (960, 540) is the center point that the squares and text
	 * are placed around.
	 */
	private int screenWidth = 960;	   
	private int screenHeight = 540;
	/**
	 * 0, or any value outside 1..6, draws no green frame.
	 */
	private int highlightIndex = 0;
	public LoadingView(Context context , Display display) {
		super(context);
		this.display = display;
	}
	public final void setHighlightIndex(int index){
		this.highlightIndex = index;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		matrix = new Matrix();
        paint.setAntiAlias(true);
        // A 1920x1080 display passes both tests. A 1280x720 display fails and gets scale 0.667,
        // which maps 1920 to about 1280 so the fixed layout fits.
        if(display.getHeight()>900 && display.getWidth() > 1800) {
        	largeScreen = true;
        } else {
        	largeScreen = false;
        }
        if(!largeScreen) {
        	canvas.scale(0.667F, 0.667F);
        	matrix.setScale(0.667F, 0.667F);
        }
        
		paint.setColor(Color.rgb(108, 17, 166));
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawRoundRect(new RectF(500,350,1420,680), 20, 20, paint);
		// highlight frame behind the current progress square
		paint.setColor(Color.GREEN);
		// Frames are 60 px squares spaced 140 px apart, from x 580 to 1340 at y 460-520. For
		// example, index 4 gives x 1000-1060.
		switch(this.highlightIndex){
			case 1:		
				canvas.drawRoundRect(new RectF(screenWidth - 380,screenHeight-80,screenWidth - 320,screenHeight - 20), 5, 5, paint);
				break;
			case 2:		
				canvas.drawRoundRect(new RectF(screenWidth - 240,screenHeight-80,screenWidth - 180,screenHeight - 20), 5, 5, paint);
				break;
			case 3:		
				canvas.drawRoundRect(new RectF(screenWidth - 100,screenHeight-80,screenWidth - 40,screenHeight - 20), 5, 5, paint);
				break;
			case 4:		
				canvas.drawRoundRect(new RectF(screenWidth + 40,screenHeight-80,screenWidth + 100,screenHeight - 20), 5, 5, paint);
				break;
			case 5:		
				canvas.drawRoundRect(new RectF(screenWidth + 180,screenHeight-80,screenWidth + 240,screenHeight - 20), 5, 5, paint);
				break;
			case 6:		
				canvas.drawRoundRect(new RectF(screenWidth + 320,screenHeight-80,screenWidth + 380,screenHeight - 20), 5, 5, paint);
				break;
		
		}
		paint.setColor(Color.YELLOW);
		// Each yellow square is 40 px and sits 10 px inside the matching frame position, so the
		// frame shows as a green border around it.
		canvas.drawRoundRect(new RectF(screenWidth - 370,screenHeight-70,screenWidth - 330,screenHeight - 30), 5, 5, paint);
		canvas.drawRoundRect(new RectF(screenWidth - 230,screenHeight-70,screenWidth - 190,screenHeight - 30), 5, 5, paint);
		canvas.drawRoundRect(new RectF(screenWidth - 90,screenHeight-70,screenWidth - 50,screenHeight - 30), 5, 5, paint);
		canvas.drawRoundRect(new RectF(screenWidth + 50,screenHeight-70,screenWidth + 90,screenHeight - 30), 5, 5, paint);
		canvas.drawRoundRect(new RectF(screenWidth + 190,screenHeight-70,screenWidth + 230,screenHeight - 30), 5, 5, paint);
		canvas.drawRoundRect(new RectF(screenWidth + 330,screenHeight-70,screenWidth + 370,screenHeight - 30), 5, 5, paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(35);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centered at x 960, 60 px below the center line, under the squares.
		canvas.drawText("正在加载，请稍后....", screenWidth, screenHeight + 60, paint);
	}
}
