/*
 * Callback through which asynchronous results, failures and cancels are delivered.
 */
package com.talsavia.pdk.api;

public interface PtResponseListener<T> {
	void onSuccess(T object);
    
	void onFailure(int errorCode, String description);
	
	void onCancel();

	
}
