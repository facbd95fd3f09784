/*
 * Queries the gamer's user information with a signed GET and delivers a PtUser whose signature has
 * been verified. execute builds the URL-encoded query from UserInfoRequest, reads the body as JSON
 * and branches on the status. A 200 parses and verifies the user, a 400 reports the server's error
 * description, and any other status or exception reports a failure.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class UserInfoTask extends ApiTask {
	private PtFacade facade;
	private UserInfoRequest params;
	private PtResponseListener listener;
	
	UserInfoTask(PtFacade facade, UserInfoRequest params, PtResponseListener listener) {
		this.params = params;
		this.listener = listener;
		this.facade = facade;
	}

	@Override
	final void execute() {
		String appId = params.getAppId();
		String token = params.getToken();
		String serial = params.getSerial();
		// version is already a String from the request, so String.valueOf below returns it as it
		// is.
		String version = params.getVersion();
		String sign = params.getSign();
		String signType = params.getSignType();
		
		StringBuilder url = new StringBuilder();
		url.append("https://api.shop.example");

		url.append("/api/v1/gamer/query/?");
		url.append("app="+URLEncoder.encode(appId));
		url.append("&token="+URLEncoder.encode(token));
		url.append("&serial="+URLEncoder.encode(serial));
		url.append("&version="+URLEncoder.encode(String.valueOf(version)));
		url.append("&sign="+URLEncoder.encode(sign));
		url.append("&sign_type="+URLEncoder.encode(signType));

		String rawUrl = url.toString();
		HttpClient httpClient = RsaSigner.createHttpClient();

		HttpResponse response;
		String json = null;
		try {
			response = httpClient.execute(new HttpGet(rawUrl));
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();
			// The body is read before the status switch, and the 200 branch then tests inStream
			// rather than json.
			json = PtFacade.readJsonFromStream(inStream);

			switch (statusCode) {
			case 200:

				if (inStream != null) {
					PtUser putaoUser = PtUser.parse(json);
					
					// The signature covers PtUser.toQueryString of the parsed user. A mismatch
					// is reported as a failure.
					boolean checkResult = RsaSigner.verify(PtUser.toQueryString(putaoUser).getBytes(),
							PtFacade.userKey, putaoUser.getSign());
					if (checkResult) {
						listener.onSuccess(putaoUser);
					} else {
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
				break;

			// Any other status, 401, 404 and 5xx among them, is reported as a failure.
			default:
				listener.onFailure(statusCode, "unexpected server status");
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				// Exceptions are reported with code 404 rather than an HTTP status.
				listener.onFailure(404, "exception message is :"+e.getMessage());
			}
		}
	
	
	}

}
