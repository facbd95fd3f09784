/*
 * Queries the product list for an app with a signed GET request and delivers the parsed products
 * to a response listener. execute builds the query string from the ProductListRequest fields,
 * URL-encoding each value, and sends it through the client from RsaSigner.createHttpClient. It
 * reads the body as JSON and then branches on the HTTP status. A 200 body is parsed into PtProduct
 * objects and a 400 body into an error description; any other status or any thrown exception
 * becomes an onFailure call.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class ProductListTask extends ApiTask {

	private PtFacade facade;
	private ProductListRequest params;
	private PtResponseListener<ArrayList<PtProduct>> listener;

	ProductListTask(PtFacade facade,ProductListRequest params, PtResponseListener listener) {
		this.facade = facade;
		this.listener = listener;
		this.params = params;
	}

	@Override
	final void execute() {
		String appId = params.appId;
		String payProductId = params.payProductId;
		String token = params.token;
		String serial = params.serial;
		int version = params.version;
		String sign = params.sign;
		String signType = params.signType;

		StringBuilder url = new StringBuilder();
		url.append("https://api.shop.example");
		url.append("/api/v1/product/query/?");
		
		
		// The query always starts with app, and every later parameter begins with '&', so app must
		// stay the first one appended.
		url.append("app="+URLEncoder.encode(appId));
		// the product ids are sent whenever any are given, one or several comma-separated ones
		if(payProductId.length() > 0){
			// Each id is encoded on its own and the commas are appended unencoded. For example,
			// "a,b" splits into "a" and "b" and gives "&product=a,b", so the server still receives
			// a comma-separated list.
			String[] productIds = payProductId.split(",");
			for(int i=0;i<productIds.length;i++){
				if(i==0){
					url.append("&product="+URLEncoder.encode(productIds[i]));
				} else{
					url.append(","+URLEncoder.encode(productIds[i]));
				}
				
			}
		}
		
		
		url.append("&token="+URLEncoder.encode(token));
		url.append("&serial="+URLEncoder.encode(serial));
		// version is an int, so its encoded form is just its decimal digits; 3 gives "version=3".
		url.append("&version="+URLEncoder.encode(String.valueOf(version)));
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
			HttpEntity entity=response.getEntity();  
			InputStream inStream = entity.getContent();
			if (inStream != null) {
				json = PtFacade.readJsonFromStream(inStream);
			}

			// 200 and 400 are handled. Any other status is reported as a failure.
			switch (statusCode) {
			case 200:
				if (json != null) {
					ArrayList<PtProduct> productsList = PtProduct.parseList(json);
					// A 200 whose parsed list is empty produces no callback at all, neither
					// success nor failure.
					if (productsList.size() > 0 && listener != null) {
						listener.onSuccess(productsList);
					} 
				}
				break;
			case 400:
				if(json != null){
					RsaSigner error = RsaSigner.parseError(json);
					if(null != error){
						listener.onFailure(statusCode, error.getErrorDesc());
					}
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
			if(listener != null){
				// Exceptions from the request, from reading the stream or from parsing are all
				// reported with code 404 rather than an HTTP status, so a 404 here does not mean
				// the server returned one.
				listener.onFailure(404, "exception message is:"+e.getMessage());
			}
		}
	}
}
