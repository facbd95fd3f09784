/*
 * Creates an order on the server with a signed POST, verifies the returned order's signature and
 * hands off to one of three payment paths chosen by facade.targetPackage. The target package also
 * picks which PtFacade.channels entry goes into the entity built by RsaSigner.buildRequestEntity.
 * For pdkPackage the task fetches two QR code images from the order's pay URLs and opens the
 * purchase view. For packageNames[0] it calls callHiveviewPayment and then starts receipt polling,
 * and for packageNames[1] it calls callCoocaaPayment. A Timer running PurchaseTimeoutTask sets
 * timedOut, which is read only on the pdkPackage path, after the images load.
 */
package com.talsavia.pdk.api;

import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.InputStream;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public final class PurchaseTask extends ApiTask {

	final PtFacade facade;
	private PurchaseRequest params;
	private PtPurchaseListener<PtReceipt> listener;
	private PtProduct product;
	private Timer timer = null;
	/**
	 * Set to true by PurchaseTimeoutTask once the timeout has elapsed since startTime; nothing in
	 * this class sets it back to false.
	 */
	boolean timedOut = false;
	long startTime = 0;
	

	public PurchaseTask(PtFacade facade, PurchaseRequest params, PtProduct product,
			PtPurchaseListener listener) {
		super();
		this.facade = facade;
		this.params = params;
		this.product = product;
		this.listener = listener;
		timer = new Timer();
		// startTime is taken at construction, so the timeout measured by PurchaseTimeoutTask
		// includes any delay before execute runs.
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * The timer checks first after 300 ms and then every 200 ms. With facade.timeout at 10000,
	 * timedOut becomes true at the first check more than 10 s after construction.
	 */
	@Override
	final void execute() {
		
		// flags a timeout while the order request is running
		timer.schedule(new PurchaseTimeoutTask(this), 300, 200);
		
		HttpEntity entity = null;

		// If targetPackage matches none of the three names, entity stays null and the POST goes
		// out without a body.
		if (PtFacade.pdkPackage.equals(facade.targetPackage)) {
			entity = RsaSigner.buildRequestEntity(params.getAppId(), params.getOrder(),
					params.getToken(), params.getProductId(), params.getCount(), params.getVersion(),
					params.getTimestamp(), params.getSerial(), PtFacade.channels[0], params.getSign(),
					params.getSignType());
		} else if (PtFacade.packageNames[0].equals(facade.targetPackage)) {
			entity = RsaSigner.buildRequestEntity(params.getAppId(), params.getOrder(),
					params.getToken(), params.getProductId(), params.getCount(), params.getVersion(),
					params.getTimestamp(), params.getSerial(), PtFacade.channels[1], params.getSign(),
					params.getSignType());
		} else if (PtFacade.packageNames[1].equals(facade.targetPackage)) {
			entity = RsaSigner.buildRequestEntity(params.getAppId(), params.getOrder(),
					params.getToken(), params.getProductId(), params.getCount(), params.getVersion(),
					params.getTimestamp(), params.getSerial(), PtFacade.channels[2], params.getSign(),
					params.getSignType());
		}
		HttpClient httpClient = RsaSigner.createHttpClient();
		HttpPost postRequest = new HttpPost("https://api.shop.example/api/v1.1/order/create/?");
		postRequest.setEntity(entity);
		HttpResponse response;
		String json = null;
		try {
			response = httpClient.execute(postRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream inStream = response.getEntity().getContent();
			if (inStream != null) {
				json = PtFacade.readJsonFromStream(inStream);
			}
			switch (statusCode) {
			case 200:
				if (json != null) {
					PtOrder order = PtOrder.fromJson(json);
					String verifyData = PtOrder.buildSignString(order);

					// The order is verified over buildSignString against PtFacade.userKey. A
					// mismatch dismisses the loading view and is reported as a failure.
					boolean checkResult = RsaSigner.verify(verifyData.getBytes(), PtFacade.userKey, order.getSign());
					if (checkResult) {
						if (PtFacade.pdkPackage.equals(facade.targetPackage)) {

							// The first and second pay URLs each yield one QR code image; both
							// come from the order's extra field.
							String[] payUrls = PtOrder.parsePayUrls(order.getExtra());

							InputStream weixinCodeStream = PtFacade
									.getImageStreamWithRetry(payUrls[0]);
							InputStream alipayCodeStream = PtFacade
									.getImageStreamWithRetry(payUrls[1]);

							// The purchase continues when at least one image stream loaded; the
							// attempt ends here only when both are missing.
							if (weixinCodeStream == null && alipayCodeStream == null) {
								if (listener != null) {
									listener.onFailure(400, " QR Code read failure ");
								}
								break;
							}
							// The timeout is checked only after both image fetches, so slow
							// fetches can run past facade.timeout before this check is reached.
							if (timedOut) {
								this.facade.dismissLoading();
								this.timer.cancel();
								if (listener != null) {
									listener.onFailure(400, " net connect time out ");
								}
								break;
							}
							
							this.facade.dismissLoading();
							// Each stream is decoded into a bitmap only here, after the timeout
							// check has passed.
							this.facade.startPurchase(params.getAppId(), order.getOrder(), params.getVersion(),
									product, params.getCount(), BitmapFactory.decodeStream(weixinCodeStream),
									BitmapFactory.decodeStream(alipayCodeStream), listener);
							break;
						} else if (PtFacade.packageNames[0].equals(facade.targetPackage)) {
							facade.dismissLoading();
							PtChargeInfo info = PtChargeInfo.fromJson(order.getExtra());
							// The charge details for this path come from the order's extra JSON,
							// parsed as PtChargeInfo.
							this.facade.callHiveviewPayment(info.getCashAmt(),
									info.getProductName(), info.getChargingName(), info.getChargingDuration(),
									info.getPartnerId(), info.getToken(), params.getAppId(),
									info.getAppendAttr());
							// Receipt polling starts right after the payment call, using the order
							// id from the server response and the app id and version from the
							// request.
							facade.requestReceipts(this.params.getAppId(), order.getOrder(), params.getVersion(),
									listener);

						} else if (PtFacade.packageNames[1].equals(facade.targetPackage)) {
							facade.dismissLoading();
							String extra = order.getExtra();
							PurchaseParams purParams = PurchaseParams.fromJson(extra);
							
							// Looper.prepare gives the current thread a message loop before
							// callCoocaaPayment runs on it; Android allows only one Looper per
							// thread.
							Looper.prepare();
							this.facade.callCoocaaPayment(this.params.getAppId(), order.getOrder(), params.getVersion(), listener, purParams);
						}
					} else {
						facade.dismissLoading();
						if (listener != null) {
							listener.onFailure(400, "sign verify failure");
						}
					}
				}
				break;

			case 400:
				// Unlike the 200 path, a 400 always dismisses the loading view before the error
				// body is parsed.
				facade.dismissLoading();
				if (json != null) {
					RsaSigner error = RsaSigner.parseError(json);
					if (null != error) {
						listener.onFailure(statusCode, error.getErrorDesc());
					}
				}
				break;
			case 500:
			default:
				// A 500, or any other status, dismisses the loading view and is reported as a
				// failure.
				facade.dismissLoading();
				if (listener != null) {
					listener.onFailure(statusCode, "unexpected server status");
				}
				break;
			}

		} catch (Exception e) {
			facade.dismissLoading();
			e.printStackTrace();
			if (listener != null) {
				// Any exception, including one from an image fetch or from JSON parsing, is
				// reported with code 404 rather than an HTTP status.
				listener.onFailure(404, "exception message is :"+e.getMessage());
			}
		}
	}

}
