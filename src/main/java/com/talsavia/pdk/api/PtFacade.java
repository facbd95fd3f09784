/*
 * Singleton entry point that holds the activity, the signing key and the chosen payment package,
 * turns each public request into an RSA-signed query-string payload, and runs the matching task on
 * a new thread. init must come first, because it stores the context every other method reads and
 * picks targetPackage from the installed packages. requestPurchase shows a loading overlay driven
 * by a daemon timer, picks a channel from targetPackage and starts a PurchaseTask. startPurchase
 * replaces any purchase view, starts a PurchaseThread and asks for the receipts of the order. The
 * cancelled flag, windowManager and the views are shared with those tasks and are cleared by
 * shutdown and the dismiss methods.
 */
package com.talsavia.pdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

public class PtFacade {
	/**
	 * Created eagerly; the package-private constructor lets this package build other instances,
	 * but getInstance always hands out this one.
	 */
	private static PtFacade instance = new PtFacade();
	Context context;
	Activity activity;
    /**
     * Set by init and passed to every RsaSigner.sign call here; it is static, so a later init
     * replaces it for all callers.
     */
    private static String signKey = null ;	
    static String userKey;	
    WindowManager windowManager = null;
    PurchaseView purchaseView = null;
    LoadingView loadingView = null;          
    private PurchaseThread purchaseThread = null;
    /**
     * Shared with background work: shutdown and markCancelled set it, while init and startPurchase
     * clear it.
     */
    boolean cancelled = false;
    int loadingProgress = 0;  
    private Timer loadingTimer = null;    
	long startTime = 0;
	/**
	 * Milliseconds, so 60000 is one minute.
	 */
	long timeout = 60000;
    
    /**
     * Order matters: requestPurchase maps index 0 to channels[1] and index 1 to channels[2], and
     * init keeps the last installed entry.
     */
    static String [] packageNames = new String[]{"com.hiveview.user","com.coocaa.sky.ccapi"};
    /**
     * Indexed by requestPurchase: [0] for pdkPackage, [1] for packageNames[0], [2] for
     * packageNames[1]; reordering either array changes the channel a purchase reports.
     */
    static String [] channels = new String []{"putao","damai","chuangwei"};
    
	static String pdkPackage= "com.talsavia.pdk";	
	String targetPackage = null;    
	
	public static PtFacade getInstance() {
		return instance;
	}

	PtFacade() {
	}
	
	public Context getContext(){
		return context;
	}
	/**
	 * Looks up this app's own package info; if the lookup throws, the error is only printed and
	 * null is returned. It needs context, so it fails after shutdown.
	 */
	private String getAppPackage() {
		String packageName = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
			
		} catch (PackageManager.NameNotFoundException e1) {		
			e1.printStackTrace();
		} 
		return packageName;
	}
	
	/**
	 * Same lookup as getAppPackage, yielding 0 when it fails.
	 */
	private int getVersionCode() {
		int code = 0;
		PackageManager packageManager = context.getPackageManager();

		try {
			code = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return code;
	}
	
	/**
	 * Stores the activity as both activity and context, which every request method dereferences,
	 * so this must run before any of them.
	 */
	public void init(Activity activity, String appKey, String RsaSignKey,String RsaEncryptKey) {
		this.activity = activity;
		this.context = activity;
		signKey = RsaSignKey;
		userKey = RsaEncryptKey;
		// shutdown() set it; the order checks of the purchases to come stop while it stays set
		cancelled = false;
		// the last installed payment package in the list wins
		for (String packageName : packageNames){
			if(isPackageInstalled(packageName)){
				targetPackage = packageName;
			}
		}
		// targetPackage is not cleared beforehand, so on a repeated init a value picked earlier
		// stays when neither package is installed now.
		if(targetPackage == null){
			targetPackage = pdkPackage;
		}
	}

	/**
	 * Sets the same flag as shutdown but keeps the context and views.
	 */
	protected final void markCancelled(){
		cancelled = true;
	}
	
	/**
	 * dismissLoading runs before windowManager is dropped because it needs windowManager to detach
	 * the overlay; in the opposite order the view would stay attached.
	 */
	public void shutdown() {
		if (context != null) {			
			context = null;
		}
		
		cancelled = true;
		dismissLoading();
		
		if (windowManager != null) {			
			windowManager = null;
		}
	}

	public boolean isInitialized() {
		return (context != null);
	}

	/**
	 * A missing package makes getPackageInfo throw NameNotFoundException, which is printed and
	 * yields false; any returned info means true.
	 */
	private boolean isPackageInstalled(String targetPackage) {
		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageinfo = null;
		try {
			packageinfo = packageManager.getPackageInfo(targetPackage, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo != null) {
			installed = true;
		} else {
			installed = false;
		}
		return installed;
	}

	/**
	 * Synchronized so that two purchases cannot interleave dismissing the view and creating the
	 * thread. The PurchaseThread and the receipt request started right after it then run at the
	 * same time on separate threads.
	 */
	final synchronized void startPurchase(String app, String order,
			String version, PtProduct product, int count, Bitmap weixinCode,Bitmap alipayCode,
			PtPurchaseListener<PtReceipt> listener) {
		dismissPurchaseView();
		cancelled = false;
		purchaseThread = new PurchaseThread(this, weixinCode, alipayCode,
		
		product, count, listener);
		purchaseThread.start();
		
		this.requestReceipts(app, order, version, listener);
	}

	/**
	 * The timer is cancelled even when no overlay is attached; loadingTimer is not nulled, and
	 * calling Timer.cancel again has no further effect.
	 */
	protected final void dismissLoading() {
		if ((windowManager != null) && (loadingView != null)) {
			windowManager.removeView(loadingView);
			loadingProgress = 0;
			loadingView = null;
		}
		if(loadingTimer != null){
			loadingTimer.cancel();
		}
	}

	protected final void dismissPurchaseView() {
		if ((windowManager != null) && (purchaseView != null)) {
			windowManager.removeView(purchaseView);
			if (purchaseView != null) {
				purchaseView = null;
			}
		}
	}

	/**
	 * Keys are appended in alphabetical order, e.g. "app=a.b&serial=S1&token=T&version=3"; the
	 * token comes from the upper-cased serial.
	 */
	public void requestUserInfo(final PtResponseListener<PtUser> listener) {
		
		String app = this.getAppPackage();
		int version = this.getVersionCode();			
		final String serial = SerialProvider.of(context).getSerial();	
		
		String token = TokenUtil.generate(serial.toUpperCase());
		
		
		StringBuilder payload = new StringBuilder();			
		final String rsa = "rsa";
		payload.append(new StringBuilder().append("app=").append(app).toString());		
		payload.append(new StringBuilder().append("&serial=").append(serial).toString());
		payload.append(new StringBuilder().append("&token=").append(token).toString());
		payload.append(new StringBuilder().append("&version=").append(version).toString());	
		
		String sign_rst = null;	
		
		// If signing throws, sign_rst stays null and the request is still sent with a null
		// signature.
		try {
			sign_rst = RsaSigner.sign(payload.toString().getBytes(), signKey);			
		} catch (Exception e) {				
				e.printStackTrace();
		} 	
		final UserInfoRequest request = new UserInfoRequest(app, token, serial,
				String.valueOf(version), sign_rst, rsa);

		runInBackground(new UserInfoTask(this, request, listener));
	}

	/**
	 * No order and dismiss=false, so the loading overlay is shown.
	 */
	public void requestPurchase(PtProduct product, int count,
			PtPurchaseListener<PtReceipt> listener) {
		requestPurchase(product, null, count, listener, false);
	}

	public void  requestPurchase(PtProduct product, String order,
			int count, PtPurchaseListener<PtReceipt> listener, boolean dismiss) {
		
		if (!dismiss) {
			
			// Overlay work runs on its own thread, and a daemon timer ticks LoadingTimerTask every
			// 300 ms after a 300 ms delay. Each call replaces loadingTimer, so dismissLoading
			// cancels only the latest timer.
			new Thread(new LoadingTask(this)).start();
			loadingTimer = new Timer(true);
			loadingTimer.schedule(new LoadingTimerTask(this, listener), 300, 300); 
		}
		String app = null;
		int version = 0;
		app = getAppPackage();
		version = getVersionCode();
		
		// A decimal string of the millisecond clock, so two calls in the same millisecond share a
		// uuid.
		String uuid = String.valueOf(System.currentTimeMillis());
		final String serial = SerialProvider.of(context).getSerial();	
		String token = TokenUtil.generate(serial.toUpperCase());
		String payload =null;
		// After init, targetPackage is always one of these three values, so exactly one branch
		// builds the payload.
		if(pdkPackage.equals(targetPackage)){
			payload = PurchaseRequest.build(app, order,  count, product.getProductId() ,serial, channels[0] ,uuid, token, String.valueOf(version));
		}else if(packageNames[0].equals(targetPackage)){
			payload = PurchaseRequest.build(app, order,  count, product.getProductId() ,serial, channels[1] ,uuid, token, String.valueOf(version));
		}else if(packageNames[1].equals(targetPackage)){
			payload = PurchaseRequest.build(app, order,  count, product.getProductId() ,serial, channels[2] ,uuid, token, String.valueOf(version));			
		}			
				
		try {
			// The payload is replaced by its signature; if signing throws, the unsigned query
			// string is sent in that field instead.
			payload = RsaSigner.sign(payload.getBytes(), signKey);				
		} catch (Exception e) {				
				e.printStackTrace();
		} 		
		final PurchaseRequest request = new PurchaseRequest(app, order,  token ,product.getProductId(), 
				count, String.valueOf(version), uuid, serial,payload, "rsa");		

		runInBackground(new PurchaseTask(this,request,product,listener));

	}

	/**
	 * Unlike the other requests, app and version come from the caller as strings (startPurchase
	 * passes them through) instead of being looked up.
	 */
	public void requestReceipts(String app, 
								String order, 
								String version, 
								PtPurchaseListener<PtReceipt> listener) {
		final String serial = SerialProvider.of(context).getSerial();	
		String token = TokenUtil.generate(serial.toUpperCase());			
		
		StringBuilder payload = new StringBuilder();			
				
		payload.append(new StringBuilder().append("app=").append(app).toString());
		payload.append(new StringBuilder().append("&order=").append(order).toString());
		payload.append(new StringBuilder().append("&serial=").append(serial).toString());
		payload.append(new StringBuilder().append("&token=").append(token).toString());
		payload.append(new StringBuilder().append("&version=").append(version).toString());		
		
		// Starts as the plain query string, so a failed signing leaves that text in the sign
		// field.
		String sign_rst =payload.toString();		
		
		try {
			sign_rst = RsaSigner.sign(sign_rst.getBytes(), signKey);			
		} catch (Exception e) {				
				e.printStackTrace();
		} 		

		final ReceiptRequest request = new ReceiptRequest(app,
				order,  version, serial , sign_rst, "rsa",token);	
		
		runInBackground(new ReceiptTask(this, request, listener));	
	}
	
	/**
	 * Same scheme as requestUserInfo with a product key added: app, product, serial, token,
	 * version.
	 */
	public void requestProductList(String product_id, 
			PtResponseListener<ArrayList<PtProduct>> listener) {	
		
		String app = this.getAppPackage();
		int version = this.getVersionCode();			
		final String serial = SerialProvider.of(context)
										   .getSerial();	
		String token = TokenUtil.generate(serial.toUpperCase());
	
		StringBuilder payload = new StringBuilder();			
				
		payload.append(new StringBuilder().append("app=").append(app).toString());
		payload.append(new StringBuilder().append("&product=").append(product_id).toString());
		payload.append(new StringBuilder().append("&serial=").append(serial).toString());
		payload.append(new StringBuilder().append("&token=").append(token).toString());
		payload.append(new StringBuilder().append("&version=").append(version).toString());		
		
		String sign_rst =payload.toString();		
		
		try {
			sign_rst = RsaSigner.sign(sign_rst.getBytes(), signKey);			
		} catch (Exception e) {				
				e.printStackTrace();
		} 
		
		final ProductListRequest request = new ProductListRequest(app,product_id,serial , version
				, sign_rst, "rsa",token);	
	
			

		runInBackground(new ProductListTask(this,request,listener));
		
	
	}
	
	 /**
	  * Signs only app, serial, token and version; no order or product narrows the list.
	  */
	 public void requestReceipteList(final PtResponseListener<ArrayList<PtReceipt>> listener) {
		 
			String app = this.getAppPackage();
			int version = this.getVersionCode();			
			final String serial = SerialProvider.of(context)
											   .getSerial();	
			String token = TokenUtil.generate(serial.toUpperCase());
		
			StringBuilder payload = new StringBuilder();			
					
			payload.append(new StringBuilder().append("app=").append(app).toString());
			payload.append(new StringBuilder().append("&serial=").append(serial).toString());
			payload.append(new StringBuilder().append("&token=").append(token).toString());
			payload.append(new StringBuilder().append("&version=").append(version).toString());		
			
			String sign_rst =payload.toString();		
			
			try {
				sign_rst = RsaSigner.sign(sign_rst.getBytes(), signKey);			
			} catch (Exception e) {				
					e.printStackTrace();
			} 
			
			final ReceiptListRequest request = new ReceiptListRequest(app,serial , token , version
					, sign_rst, "rsa");	
		
				

			runInBackground(new ReceiptListTask(this,request,listener));
			
	 }	

	/**
	 * Every request gets a fresh, unpooled thread.
	 */
	private static void runInBackground(Runnable runnable) {		
		new Thread(runnable).start();
	}

	/**
	 * Lines are joined with no separator, so "{\n\"a\":1\n}" becomes "{\"a\":1}". On any error the
	 * exception is printed and whatever was read so far is returned, down to an empty string.
	 */
	static String readJsonFromStream(InputStream is) {
		StringBuffer out = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				out.append(line);
			}
			reader.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}
	
	/**
	 * At most four attempts (the first plus three retries), with 300 ms sleeps between them, about
	 * 900 ms of waiting in the worst case. Returns null if all attempts fail.
	 */
	static InputStream getImageStreamWithRetry(String url) {
		int REQUEST_MAX_RETRY = 3;
		int times = 0;
		InputStream is = openImageStream(url);
		while (times < REQUEST_MAX_RETRY && is == null) {
			times++;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			is = openImageStream(url);
		}

		return is;
	}

	/**
	 * The URL must be https: the cast to HttpsURLConnection throws ClassCastException for other
	 * schemes, and that exception is not caught here. A malformed URL is an IOException, so it
	 * gives null.
	 */
	private static InputStream openImageStream(String url) { 
		URL newurl;
		InputStream inputstream = null;
		try {
			newurl = new URL(url);
			SslConfig.installDefaultTrust();
			HttpsURLConnection conn = (HttpsURLConnection) newurl.openConnection();
			conn.setHostnameVerifier(SslConfig.hostnameVerifier);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/xml");
			inputstream = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputstream;
	}

	/**
	 * Fires an implicit intent with the cash-pay action and the default category, with every value
	 * as a string extra; String.valueOf turns a null cashAmt into the text "null".
	 */
	void callHiveviewPayment(String cashAmt, String productName, String chargingName,
			String chargingDuration, String partnerId, String token, String packageName,
			String appendAttr) {
		Intent intent = new Intent();
		intent.setAction("com.hiveview.pay.cashpay");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("cashAmt", String.valueOf(cashAmt));
		intent.putExtra("productName", productName);
		intent.putExtra("chargingName", chargingName);
		intent.putExtra("chargingDuration", chargingDuration);
		intent.putExtra("partnerId", partnerId);
		intent.putExtra("token", token);
		intent.putExtra("packageName", packageName);
		intent.putExtra("appendAttr", appendAttr);
		context.startActivity(intent);
	}

	/**
	 * Copies the PurchaseParams fields onto OrderData; the callback carries the same app, order
	 * and version that requestReceipts takes, together with the listener.
	 */
	void callCoocaaPayment(String app, String order, String version,
			PtPurchaseListener listener, PurchaseParams orderInfo) {
		CcApi api = new CcApi(context);
		OrderData data = new OrderData();
		data.setappcode(orderInfo.getAppCode());
		data.setProductName(orderInfo.getProductName());
		data.setProductType(orderInfo.getProductType());
		data.setTradeId(orderInfo.getTradeId());
		data.setamount(orderInfo.getAmount());
		data.setSpecialType(orderInfo.getSpecialType());
		api.purchase(data, new PurchaseCallback(this, app, order, version, listener));
	}

}
