/*
 * Timer tick for the loading overlay. Once facade.loadingView and windowManager are set, it either
 * dismisses the overlay and reports failure 400 after more than facade.timeout ms since
 * facade.startTime, or advances the highlighted square and asks for a redraw.
 */
package com.talsavia.pdk.api;

import java.util.TimerTask;

final class LoadingTimerTask extends TimerTask {
	private PtFacade facade;
	private final PtPurchaseListener listener;
	
	LoadingTimerTask(PtFacade facade, final PtPurchaseListener listener){
		this.facade = facade;
		this.listener = listener;
	}
	@Override
	public final void run() {
		if ( facade.loadingView == null ||  facade.windowManager == null)
			return;
		if (System.currentTimeMillis() - facade.startTime > facade.timeout) {
			facade.dismissLoading();
			if (listener != null) {
				listener.onFailure(400, " net connect time out ");
			}
		} else {
			 // Wraps after 6, so progress runs 1 through 6 and back to 1, matching the six cases
			 // LoadingView draws.
			 if( facade.loadingProgress < 6) {
				 facade.loadingProgress ++;
			 } else {
				 facade.loadingProgress=1;
			 }
			 facade.loadingView.setHighlightIndex( facade.loadingProgress);
			 facade.loadingView.postInvalidate();
		}
	}
}
