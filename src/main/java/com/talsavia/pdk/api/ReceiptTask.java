/*
 * Checks the payment state of one order with a signed GET and keeps polling while the order is
 * pending. A 200 body is parsed as a PtReceipt and its signature verified. READY_STATUS sleeps
 * five seconds on the current thread and then asks the facade for another receipt request, unless
 * facade.cancelled is set. SUCESS_STATUS closes the purchase view and calls onSuccess, while
 * statuses 3, 4 and any others end without a callback. A 400 reports the error and then calls
 * onReady.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class ReceiptTask extends ApiTask {

	private PtFacade facade;
	private ReceiptRequest params;
	private PtPurchaseListener<PtReceipt> listener;

	ReceiptTask(PtFacade facade, ReceiptRequest params, PtPurchaseListener listener) {
		this.params = params;
		this.listener = listener;
		this.facade = facade;
	}
	@Override
	final void execute() {
		
		String appId = params.getAppId();
		String token = params.getToken();
		String orderId = params.getOrderId();
		String version = params.getVersion();
		String serial = params.getSerial();
		String sign = params.getSign();
		String signType = params.getSignType();

		StringBuilder url = new StringBuilder();
		url.append("https://api.shop.example");

		url.append("/api/v1/order/check/?");
		url.append("app="+URLEncoder.encode(appId));
		url.append("&token="+URLEncoder.encode(token));
		// This query puts order before version and serial.
		url.append("&order="+URLEncoder.encode(orderId));
		url.append("&version="+URLEncoder.encode(String.valueOf(version)));
		url.append("&serial="+URLEncoder.encode(serial));
		url.append("&sign="+URLEncoder.encode(sign));
		url.append("&sign_type="+URLEncoder.encode(signType));

		String rawUrl = url.toString();
		HttpClient httpClient = RsaSigner.createHttpClient();

		HttpGet getRequest = new HttpGet(rawUrl);

		HttpResponse response;
		String json = null;
		try {
			response = httpClient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream inStream = response.getEntity().getContent();

			if (inStream != null) {
				json = PtFacade.readJsonFromStream(inStream);
			}
			
			// Statuses other than 200 and 400 are reported as a failure.
			switch (statusCode) {

			case 200:

				if (json != null) {
					PtReceipt payResult = PtReceipt.parse(json);
					// The signature covers the query string rebuilt from the parsed receipt. A
					// receipt that fails verification is reported as a failure.
					boolean checkResult = RsaSigner.verify(PtReceipt.toQueryString(payResult).getBytes(),
							PtFacade.userKey, payResult.getSign());
					if (checkResult) {
						int status = payResult.getStatus();
						switch (status) {
						case PtReceipt.READY_STATUS:
							// still paying: poll again after a pause unless cancelled
							if (!this.facade.cancelled) {
								// The sleep blocks the thread running this task for 5 s per round.
								// cancelled is read before the sleep, so a cancel that arrives
								// during it still leads to one more request.
								Thread.sleep(5000L);
								// Each round issues a fresh request through requestReceipts with
								// the same app id, order id and version, so polling goes on until
								// the status changes or cancelled is set.
								this.facade.requestReceipts(params.getAppId(), params.getOrderId(),
										params.getVersion(), this.listener);
							} else {
								return;
							}
							break;
						case PtReceipt.SUCESS_STATUS:
							// The purchase view is closed before onSuccess, so the listener runs
							// after the view is gone.
							this.facade.dismissPurchaseView();
							if (listener != null) {
								listener.onSuccess(payResult);
							} 
							break;
						case 3:
							
							break;
						case 4:
							break;
						default:
							break;
						}
					} else if (listener != null) {
						listener.onFailure(400, "sign verify failure");
					}

				}
				break;

			case 400:
				if (json != null) {
					RsaSigner error = RsaSigner.parseError(json);
					if (null != error) {
						listener.onFailure(statusCode, error.getErrorDesc());
					}
				}
				
				// onReady is called after every 400, whether or not an error description was
				// parsed.
				if (listener != null) {
					listener.onReady();
				}
				break;
			default:
				if (listener != null) {
					listener.onFailure(statusCode, "unexpected server status");
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// Exceptions are reported with code 404 rather than an HTTP status.
				listener.onFailure(404,
						"exception message is :"+e.getMessage());
			}
		}
	
	
	
	}

}
