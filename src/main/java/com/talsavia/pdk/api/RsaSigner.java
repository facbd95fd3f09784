/*
 * Static helpers for a signed HTTP purchase request, plus a small error holder. buildRequestEntity
 * form-encodes the request fields, and createHttpClient builds a client with 30-second timeouts.
 * sign and verify apply SHA1withRSA using Base64 keys and signatures. parseError turns a server
 * JSON error into an instance carrying err_desc.
 */
package com.talsavia.pdk.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

final class RsaSigner {
	private String errorDesc;
	
    /**
     * Turns Base64 text, such as key or signature strings, into raw bytes. Malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    private static byte[] decodeBase64(String str) {
        return Base64.decode(str.getBytes(), Base64.DEFAULT);
    }
	
	/**
	 * Fields are added in a fixed order, with appendAttr left out entirely when null. Returns null
	 * only if form encoding fails.
	 */
	protected static HttpEntity buildRequestEntity(String app, String appendAttr,
            String token, String product, int count, String version,
            String timestamp, String serial, String source, String sign, String signType) {
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app", app));
        if (appendAttr != null) {
            params.add(new BasicNameValuePair("appendAttr", appendAttr));
        }
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("product", product));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        // String.valueOf returns the text unchanged, or "null" when version is null.
        params.add(new BasicNameValuePair("version", String.valueOf(version)));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("serial", serial));
        params.add(new BasicNameValuePair("source", source));
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("sign_type", signType));
        try {
            entity = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
	}
	
	private RsaSigner(String errorDesc) {
		this.errorDesc = errorDesc;
	}
	
	public final String getErrorDesc() {
		return errorDesc;
	}
	
	/**
	 * Returns null if msg is not valid JSON or lacks either err_desc or error.
	 */
	protected static RsaSigner parseError(String msg) {
		RsaSigner errorInfo = null;
		
		try {
			JSONObject json = new JSONObject(msg);
            String errorDesc = json.getString("err_desc");
            // "error" must be present, otherwise parsing fails and null is returned
            json.getString("error");
            errorInfo = new RsaSigner(errorDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return errorInfo;
	}

	/**
	 * Connect and read timeouts are both 30000 ms, so a stalled request fails after 30 seconds at
	 * each stage.
	 */
	public static HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpConnectionParams.setTcpNoDelay(params, false);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpClientParams.setCookiePolicy(httpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        return httpclient;
    }
	
	/**
	 * privateKey is Base64 PKCS#8. The key is loaded via the BC provider, and the content is
	 * signed with SHA1withRSA. The result is returned as Base64 text, which in DEFAULT mode
	 * contains line breaks.
	 */
	public static String sign(byte[] content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(decodeBase64(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content);
            byte[] signed = signature.sign();
            return new String(Base64.encode(signed, Base64.DEFAULT));
        } catch (Throwable t) {
            // Any failure, including checked key or algorithm exceptions, is rethrown unchanged
            // without being wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * publicKey is Base64 X.509 and sign is Base64. Returns false on a mismatch and throws when
     * the key cannot be used.
     */
    public static boolean verify(byte[] content, String publicKey, String sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        byte[] encodedKey = decodeBase64(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initVerify(pubKey);
        signature.update(content);
        return signature.verify(decodeBase64(sign));
    }

    /**
     * The cast to T is erased, so t is thrown as it is while the compiler treats it as unchecked.
     * The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
	
}
