/*
 * Background thread that shows the payment window. It prepares its own Looper, builds a
 * PurchaseView from the product name, price, quantity and two QR bitmaps, and stores it in
 * facade.purchaseView. It then adds that view as a full-screen window. The listener's onReady runs
 * just before the window is added.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

final class PurchaseThread extends Thread {
	private Bitmap weixinBitmap = null;
	private Bitmap alipayBitmap = null;
	private PtProduct product;
	private int quantity;
	private PtPurchaseListener<PtReceipt> listener;
	private PtFacade facade;
	public PurchaseThread(PtFacade facade,Bitmap weixinBitmap, Bitmap alipayBitmap, PtProduct product, int quantity, final PtPurchaseListener<PtReceipt> listener) {
		super();
		this.facade = facade;
		this.weixinBitmap = weixinBitmap;
		this.alipayBitmap = alipayBitmap;
		this.product = product;
		this.quantity = quantity;
		this.listener = listener;
	}
	@Override
	public final void run() {
		super.run();
		// The view is added from this thread, so the thread needs a Looper. Looper.loop below then
		// blocks and handles the view's drawing and key events until the looper quits.
		Looper.prepare();
		facade.windowManager = (WindowManager) facade.activity.getSystemService(Context.WINDOW_SERVICE);   
     	WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();   
         localLayoutParams.flags =WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;   
         localLayoutParams.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;   
         localLayoutParams.alpha = 0.99F;
         Display display = facade.windowManager.getDefaultDisplay();
        	facade.purchaseView =new PurchaseView( facade.activity,weixinBitmap,alipayBitmap,product.getName(),product.getPrice(),quantity,display,listener);
		listener.onReady();
		facade.windowManager.addView( facade.purchaseView, localLayoutParams);
		Looper.loop();
	}
	
	
}
