/*
 * Fetches the user's receipts with a signed GET request and passes on only those whose signature
 * verifies. execute builds the URL-encoded query from ReceiptListRequest, reads the JSON body and
 * branches on the status. A 200 parses ReceiptRecord entries, rebuilds each one's signed message
 * and converts the verified ones into PtReceipt objects. A 400 reports the server's error text and
 * a 403 reports an empty list; any other status or exception reports a failure.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class ReceiptListTask extends ApiTask {

	private PtFacade facade;
	private ReceiptListRequest params;
	private PtResponseListener<ArrayList<PtReceipt>> listener;

	ReceiptListTask(PtFacade facade, ReceiptListRequest params, PtResponseListener listener) {
		this.params = params;
		this.listener = listener;
		this.facade = facade;
	}

	@Override
	final void execute() {
		
		String appId = params.appId;
		String token = params.token;
		String serial = params.serial;
		// version is turned into a String here, so the String.valueOf call below returns it
		// unchanged.
		String version = String.valueOf(params.version);
		String sign = params.sign;
		String signType = params.signType;

		StringBuilder url = new StringBuilder();
		url.append("https://api.shop.example");

		url.append("/api/v1/receipt/query/?");
		// app is appended first without '&'; every later parameter relies on that.
		url.append("app="+URLEncoder.encode(appId));
		url.append("&token="+URLEncoder.encode(token));
		url.append("&serial="+URLEncoder.encode(serial));
		url.append("&version="+URLEncoder.encode(String.valueOf(version)));
		url.append("&sign="+URLEncoder.encode(sign));
		url.append("&sign_type="+URLEncoder.encode(signType));

		String rawUrl = url.toString();
		HttpClient client = RsaSigner.createHttpClient();

		HttpGet request = new HttpGet(rawUrl);
		HttpResponse response;
		String json = null;
		try {
			response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity=response.getEntity();  
			InputStream inStream = entity.getContent();
			if (inStream != null) {
				json = PtFacade.readJsonFromStream(inStream);
			}
			if (200 == statusCode) {
				if (json != null) {
					ArrayList<ReceiptRecord> userOrderList = ReceiptRecord.parseList(json);
					ArrayList<PtReceipt> modelList = new ArrayList<PtReceipt>();
					// only receipts whose signature verifies are passed on
					for (int i = 0; i < userOrderList.size(); i++) {
						// The signed message joins key=value pairs with '&' in alphabetical key
						// order. The names and order must match what the server signed, or every
						// receipt is dropped. Example: count 1, currency "CNY" starts
						// "count=1&currency=CNY&gamer_id=...".
						StringBuilder checkSigBuilder = new StringBuilder();
						ReceiptRecord bean = userOrderList.get(i);
	
						checkSigBuilder.append("count=").append(bean.count);
						checkSigBuilder.append("&currency=").append(bean.currency);
						checkSigBuilder.append("&gamer_id=").append(bean.gamerId);
						checkSigBuilder.append("&generate_date=").append(bean.generateDate);
						checkSigBuilder.append("&price=").append(bean.price);
						checkSigBuilder.append("&product_id=").append(bean.productId);
						checkSigBuilder.append("&purchase_date=").append(bean.purchaseDate);
						checkSigBuilder.append("&uuid=").append(bean.uuid);

						String checkMsg = checkSigBuilder.toString();
	
						// verify checks bean.sign against PtFacade.userKey. getBytes uses the
						// platform default charset, so the bytes of non-ASCII field values depend
						// on it.
						boolean checkStatus = RsaSigner.verify(checkMsg.getBytes(), PtFacade.userKey, bean.sign);
						if (checkStatus) {
							// Every accepted receipt gets status 2, whatever the server sent. This
							// is the same value ReceiptTask treats as a completed payment.
							modelList.add(new PtReceipt(bean.productId, bean.currency, bean.price,
								bean.count, bean.purchaseDate, bean.generateDate, bean.uuid,
								bean.gamerId, PtReceipt.SUCESS_STATUS, bean.signType, bean.sign));
						}
					}
					// A 200 with no verified receipts still calls onSuccess, with an empty list,
					// unlike ProductListTask, which then makes no callback.
					if (listener != null) {
						listener.onSuccess(modelList);
					}
				}
				return;
			} else if (400 == statusCode) {
				if (json != null) {
					RsaSigner error = RsaSigner.parseError(json);
					if (null != error && listener != null) {
						listener.onFailure(statusCode, error.getErrorDesc());
					}
				}
			} else if (403 == statusCode) {
				if (listener != null) {
					// A 403 counts as no receipts and is reported through onFailure, not as an
					// empty success.
					listener.onFailure(403, "receipt list is empty");
				}
			} else if (listener != null) {
				// any other status, a server error among them
				listener.onFailure(statusCode, "unexpected server status");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// Exceptions are reported with code 404 rather than an HTTP status.
				listener.onFailure(404, "exception message is"+e.getMessage());
			}
		}
	}
}
