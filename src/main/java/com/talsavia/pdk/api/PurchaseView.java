/*
 * Payment window drawn on a 1920x1080 logical canvas, scaled by 0.667 on small displays. It shows
 * the product name, the total, a scan prompt, up to two QR bitmaps side by side with labels,
 * contact lines and a cancel hint. Cancelling key releases dismiss the view through PtFacade, mark
 * the purchase cancelled and call listener.onCancel.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

final class PurchaseView extends View {
	private PtPurchaseListener<PtReceipt> listener;
    private Display display;
	private boolean largeScreen = true;
	private Bitmap weixinBitmap = null;
	private Bitmap alipayBitmap = null;
	private String productName = null;
	private int price;
	private int count;
	private Paint paint;
	/**
	 * Center of the 1920x1080 layout. All text and bitmaps are placed relative to (960, 540).
	 */
	private int screenWidth = 960;	   
	private int screenHeight = 540;
	// scan codes of remote / gamepad keys that also cancel the payment
	private static int [] dismissKeyCodes ={
		1, 266, 288, 294, 296, 306, 310, 312, 314, 316, 158, 296
	};

	public PurchaseView(Context context , Bitmap weixinBitmap , Bitmap alipayBitmap, String productName, int price, int count, Display display,PtPurchaseListener<PtReceipt> listener) {
		super(context);
		this.weixinBitmap = weixinBitmap;
		this.alipayBitmap = alipayBitmap;
		this.productName = productName;
		this.price = price;
		this.count = count;
		this.display = display;
		this.listener = listener;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
        paint.setAntiAlias(true);
        // Same test as LoadingView: 1920x1080 keeps full size, while 1280x720 is scaled to 0.667.
        if(display.getHeight()>900 && display.getWidth() > 1800) {
        	largeScreen = true;
        } else {
        	largeScreen = false;
        }
        
        if(!largeScreen) {
        	canvas.scale(0.667F, 0.667F);
        }
        
        paint.setColor(Color.rgb(108, 17, 166));
		paint.setTextAlign(Paint.Align.CENTER);
		// Outer purple panel spans x 500-1420 and y 80-1030. The white area drawn next spans x
		// 510-1410 (2*960-510) and y 290-740, behind the QR codes.
		canvas.drawRoundRect(new RectF(500,80,1420,1030), 20, 20, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(510,screenHeight-250,2*screenWidth-510,screenHeight+200), 0, 0, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(50);
		paint.setTextAlign(Paint.Align.CENTER);
		
		if(productName!=null){
			// Subtracting length/2 moves the name only slightly; a 6-character name shifts 3 px
			// left. A null name draws a fixed placeholder instead.
			canvas.drawText(productName, screenWidth - productName.length()/2, screenHeight-380, paint);
		}else{
			canvas.drawText("示例游戏充值包", screenWidth, screenHeight-380, paint);
		}
        
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		// The int product price*count is multiplied by 0.01 as a double, so price 100 with count 1
		// prints 1.0.
		canvas.drawText("所需金额: "+(price*count*0.01)+" 元", screenWidth, screenHeight-330, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setColor(Color.rgb(234, 255, 0));
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		String title = "请使用手机扫描下方二维码完成支付";
		canvas.drawText(title, screenWidth - title.length()/2, screenHeight-280, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		if(canvas!= null && weixinBitmap != null && paint!=null){
			   Matrix matrix = new Matrix();
			   // Only exactly 256x256 bitmaps are enlarged 1.4 times, to about 358 px. The scaled
			   // copy replaces the field, so later redraws see the new size, use scale 1.0, and
			   // the enlargement happens only once.
			   if(weixinBitmap.getWidth() == 256 && weixinBitmap.getHeight() == 256) {
				   matrix.postScale(1.4F, 1.4F);
			   } else {
				   matrix.postScale(1.0F, 1.0F);
			   }
			   weixinBitmap = Bitmap.createBitmap(weixinBitmap, 0, 0, weixinBitmap.getWidth(), weixinBitmap.getHeight(), matrix, true);
			  
			   // The right edge of this code sits 20 px left of x 960, with its top at y 310. Its
			   // label is centered under it at y 710.
			   canvas.drawBitmap(weixinBitmap, screenWidth  - weixinBitmap.getWidth()-20 ,screenHeight-230,  paint);
			   paint.setColor(Color.rgb(108, 17, 166));
			   paint.setTextSize(30+5);
			   paint.setTextAlign(Paint.Align.CENTER);
			   canvas.drawText("微信-发现-扫一扫",  screenWidth  - weixinBitmap.getWidth()/2-20, screenHeight +170,paint);
		}
		if(canvas!= null && alipayBitmap != null && paint!=null){
			   Matrix matrix = new Matrix();
			   if(alipayBitmap.getWidth() == 256 && alipayBitmap.getHeight() == 256) {
				   matrix.postScale(1.4F, 1.4F);
			   } else {
				   matrix.postScale(1.0F, 1.0F);
			   }
			   alipayBitmap = Bitmap.createBitmap(alipayBitmap, 0, 0, alipayBitmap.getWidth(), alipayBitmap.getHeight(), matrix, true);
			   // Mirrors the first code on the right: its left edge is 20 px right of center.
			   canvas.drawBitmap(alipayBitmap, screenWidth  + 20 ,screenHeight-230,  paint);
			   paint.setColor(Color.rgb(108, 17, 166));
			   paint.setTextSize(30+5);
			   paint.setTextAlign(Paint.Align.CENTER);
			   canvas.drawText("支付宝钱包-扫一扫",  screenWidth  + alipayBitmap.getWidth()/2+20, screenHeight +170,paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.LEFT);
		// Contact lines start at x 660 and step down 50 px from y 790 to 940. The right-aligned
		// entries end at x 1240 or 1110.
		canvas.drawText("客服电话: 010-12345678",screenWidth - 300,screenHeight+250,paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("QQ: 10000000", screenWidth + 280,screenHeight+250,paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("客服邮箱: service@game.example",screenWidth - 300,screenHeight+300,paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("客服时间: 周一到周日",screenWidth - 300,screenHeight+350,paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("9:30-24:00",screenWidth + 150,screenHeight+350,paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("示例官网: game.example",screenWidth - 300,screenHeight+400,paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(28);
		paint.setTextAlign(Paint.Align.CENTER);
		// Alpha 90 dims the cancel hint and the two short lines drawn at y 980 on either side of
		// it.
		paint.setAlpha(90);
		String canceltips = "取消支付，请按遥控器或者手柄返回键";
		canvas.drawText(canceltips, screenWidth - canceltips.length()/2, screenHeight+450, paint);                                                             
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(600, screenHeight+440, 700, screenHeight+440, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawLine(1205, screenHeight+440, 1305, screenHeight+440, paint);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back, Escape and Select cancel on release: the view is dismissed, the facade is marked
		// cancelled and the listener is told. The method returns false, so the event is not
		// reported as handled.
		if(
			KeyEvent.KEYCODE_ESCAPE==event.getKeyCode() ||
			KeyEvent.KEYCODE_BACK==event.getKeyCode() || 
			KeyEvent.KEYCODE_ESCAPE==event.getKeyCode() || 
			KeyEvent.KEYCODE_BUTTON_SELECT==event.getKeyCode() 
			){
	    	PtFacade.getInstance().dismissPurchaseView();
	    	PtFacade.getInstance().markCancelled();
			if (listener != null) {
	        	listener.onCancel();
			}
	    	return false;
	    }
		// Other keys are matched by hardware scan code against dismissKeyCodes. A match cancels
		// the same way, and anything else returns true, so the view consumes the key.
		int currentKeyDownCode = event.getScanCode();
		boolean isDismissKeyDown = false;
		for(int i=0;i<dismissKeyCodes.length;i++){
			if(currentKeyDownCode == dismissKeyCodes[i])
				isDismissKeyDown = true;
		}
		if(!isDismissKeyDown)
			return true;
		
		PtFacade.getInstance().dismissPurchaseView();
		PtFacade.getInstance().markCancelled();
		if (listener != null) {
	    	listener.onCancel();
		}
		return false;
	
	}
}
