package com.talsavia.pdk.api;

/**
 * Base of the request tasks. PtFacade.runInBackground hands each one to a new Thread, whose run()
 * does the task's request.
 */
abstract class ApiTask implements Runnable {
	@Override
	public final void run() {
		execute();
	}

	abstract void execute();
}
