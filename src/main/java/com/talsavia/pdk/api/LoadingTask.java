package com.talsavia.pdk.api;

import android.content.Context;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

/**
 * The loading window belongs to this thread. Looper.prepare lets it add the view, and Looper.loop
 * blocks here to dispatch that view's events.
 */
final class LoadingTask implements Runnable {
	private PtFacade facade;
	LoadingTask(PtFacade facade){
		this.facade = facade;
	}
	@Override
	public final void run() {
		// Set first so that the timeout in LoadingTimerTask counts from the moment loading starts.
		facade.startTime = System.currentTimeMillis();
		Looper.prepare();
		facade.windowManager = (WindowManager) facade.activity.getSystemService(Context.WINDOW_SERVICE);   
     	WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();   
       	localLayoutParams.flags =WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;   
         localLayoutParams.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;   
         localLayoutParams.alpha = 0.99F;
        Display display = facade.windowManager.getDefaultDisplay();
    	facade.loadingView = new LoadingView( facade.activity,display);
		// loadingView is assigned before it is added. LoadingTimerTask does nothing while it is still
		// null.
		facade.windowManager.addView( facade.loadingView, localLayoutParams);   
		Looper.loop();
	}
}
