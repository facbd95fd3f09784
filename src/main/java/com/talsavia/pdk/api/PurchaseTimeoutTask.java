/*
 * Timer callback that marks its PurchaseTask as timed out once more than facade.timeout
 * milliseconds have passed since startTime.
 */
package com.talsavia.pdk.api;

import java.util.TimerTask;

final class PurchaseTimeoutTask extends TimerTask {
	
	private PurchaseTask request;
	
	PurchaseTimeoutTask(PurchaseTask request) {
		super();
		this.request = request;
	}

	@Override
	public final void run() {
		if (System.currentTimeMillis() - request.startTime > request.facade.timeout) {
			request.timedOut = true;
		}
	}

}
