/*
 * Networking helpers built on Apache HttpClient and Android's connectivity and traffic services.
 * The synchronous GET and POST return the response body with carriage returns removed, or an empty
 * string after logging a non-200 body. The asynchronous GET and downloadFile run on new threads
 * and report through a NetCallbackListener or a Handler using message codes 0 to 4. Other static
 * methods report whether a network is connected, classify the active connection, and format the
 * bytes sent or received by this app's UID, using the activity AppManager holds.
 */
package uc.db.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import uc.db.AppManager;
import uc.db.api.NetCallbackListener;

/*******************************************************************************
 * 
 * 					网络辅助工具
 * 	1.默认的get、post
 * 
 *******************************************************************************/
public class NetTools {

	public static final String TAG = "NetTools";

	/**
	 * 
	 * 使用org.apache.http.client.HttpClient同步Http Get
	 * 
	 * @param url
	 *            请求URL
	 * @return
	 * @throws Exception
	 */
	public static String defaultHttpGet(String url) throws Exception {
		String result = "";
		HttpClient client = new DefaultHttpClient();

		HttpParams httpParams = client.getParams();
		// Connecting may take 6 s and each read 5 s. Timeouts and other I/O failures propagate to
		// the caller as exceptions.
		HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);

		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		// Only status 200 yields content. Any other status still reads the body for the log and
		// returns an empty string.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			result = EntityUtils.toString(response.getEntity()).replaceAll("\r",
					"");
		} else {
			Log.e(TAG, EntityUtils.toString(response.getEntity()).replaceAll(
					"\r", ""));
		}

		return result;

	}

	/**
	 * 使用org.apache.http.client.HttpClient同步Http Post
	 * 
	 * @param url
	 *            请求URL
	 * @param paramMap
	 *            请求参数
	 * @return
	 * @throws Exception
	 */
	public static String defaultHttpPost(String url, Map<String, String> paramMap)
			throws Exception {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each map entry becomes one form field and is logged at verbose level with its value. The
		// list is then URL-encoded as UTF-8.
		Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			
			Log.v(TAG, entry.getKey() + ":" + entry.getValue());
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(httpPost);
		// Status handling matches defaultHttpGet: a non-200 body is logged and an empty string is
		// returned.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			result = EntityUtils.toString(response.getEntity()).replaceAll("\r",
					"");
		} else {
			Log.e(TAG, EntityUtils.toString(response.getEntity()).replaceAll(
					"\r", ""));
		}

		return result;
	}

	/**
	 * 
	 * 网络是否可用
	 * 
	 * @param cotext
	 */
	public static boolean isNetAvailable(Context cotext) {
		// The flag starts as failed, so a missing connectivity service returns false. True needs
		// an active network that reports itself connected.
		boolean isConnectionFail = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) cotext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				isConnectionFail = false;
			} else {
				isConnectionFail = true;
			}
		} else {
			Log.e(TAG, "connectivityManager == null");
		}
		return !isConnectionFail;
	}

	/**
	 * 
	 * 获取网络模式
	 * 
	 * @param context
	 * @return --> 0,未知;1,3g或gprs;2,wifi;3,其他
	 * @throws Exception
	 */
	public static int getNetConnectionType(Context context) throws Exception {

		int result = 1;
		int connType = 0;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			// No active network, or an unavailable one, gives 0. Otherwise mobile is checked
			// before Wi-Fi, so Wi-Fi wins when both are connected or connecting. Mobile and Wi-Fi
			// both up gives 2, mobile only gives 1, and neither gives 3.
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				boolean bisConnFlag = network.isAvailable();
				if (!bisConnFlag) {
					connType = 0;
				} else {
					try {
						NetworkInfo mobileNetInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobileNetInfo != null) {
							NetworkInfo.State mobile = mobileNetInfo.getState();
							if (mobile == NetworkInfo.State.CONNECTED
									|| mobile == NetworkInfo.State.CONNECTING) {
								connType = 1;
							}
						}
						NetworkInfo wifiNetInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (wifiNetInfo != null) {
							NetworkInfo.State wifi = wifiNetInfo.getState();
							if (wifi == NetworkInfo.State.CONNECTED
									|| wifi == NetworkInfo.State.CONNECTING) {
								connType = 2;
							}
						}
						if (connType != 1 && connType != 2) {
							connType = 3;
						}
					} catch (SecurityException e) {
						// A SecurityException keeps whatever type had been set before it was
						// thrown.
						e.printStackTrace();
					}
				}
			}
			result = connType;
		}

		return result;
	}

	
	
	/**
	  * 下载文件
	  * @param url 下载地址
	  * @param savePath 保存地址
	  * @param callbackHandler 回调 0，准备开始
	  * 						  1，下载长度
	  * 						  2，当前下载的进度
	  * 						  3，下载完成
	  * 						  4，下载失败
	  */
	 public static void downloadFile(final String url, final String savePath,final Handler callbackHandler) {
	  
	  Message message = new Message();
	  message.what = 0;
	  // Code 0 is queued on the caller's thread before the worker starts, so the handler receives
	  // it before any other code.
	  callbackHandler.sendMessage(message);
	  
	  Log.v(TAG, "url = " + url);
	  new Thread() {
	   public void run() {
	    HttpClient client = new DefaultHttpClient();
	    HttpGet get = new HttpGet(url);
	    HttpResponse response;
	    int downedLength = 0;
	    try {
	     response = client.execute(get);
	     if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	      // A non-200 status is turned into an IOException so it reaches the same code-4 path as
	      // network failures.
	      throw new IOException("status " + response.getStatusLine().getStatusCode());
	     }
	     HttpEntity entity = response.getEntity();
	     long length = entity.getContentLength();
	     //通知长度
	     Message message = new Message();
	     message.what = 1;
	     Bundle bundle = new Bundle();
	     // The entity's Content-Length is cast to int and sent as max. HttpEntity reports a
	     // negative length when the server sends none.
	     bundle.putInt("max", (int) length);
	     message.setData(bundle);
	     callbackHandler.sendMessage(message);
	     //输入流
	     InputStream is = entity.getContent();
	     FileOutputStream fileOutputStream = null;
	     if (is != null) {
	       File file = new File(savePath);
	       fileOutputStream = new FileOutputStream(file);
	       byte[] buf = new byte[1024];
	       int ch = -1;
	       // Each chunk is written, then its cumulative total goes out as code 2 under cur. With
	       // full 1024-byte reads, a 2500-byte body reports 1024, 2048 and 2500.
	       while ((ch = is.read(buf)) != -1) {
	        fileOutputStream.write(buf, 0, ch);
	        //通知当前进度
	        downedLength += ch;
	        Message message1 = new Message();
	        message1.what = 2;
	        Bundle bundle1 = new Bundle();
	        bundle1.putInt("cur", downedLength);
	        message1.setData(bundle1);
	        callbackHandler.sendMessage(message1);
	       }
	     }
	     if (fileOutputStream != null) {
	       // 把缓冲区内容强制输出
	       fileOutputStream.flush();
	       fileOutputStream.close();
	     }
	     //通知下载完成
	     Message message1 = new Message();
	     message1.what = 3;
	     // Code 3 is sent after the file is flushed and closed, so a handler may open the file
	     // once it arrives.
	     callbackHandler.sendMessage(message1);
	    } catch (ClientProtocolException e) {
	     e.printStackTrace();
	     // Failures send an empty code-4 message; the file at savePath may already hold part of
	     // the body.
	     callbackHandler.sendEmptyMessage(4);
	    } catch (IOException e) {
	     e.printStackTrace();
	     callbackHandler.sendEmptyMessage(4);
	    } 
	   }
	  }.start();
	 }

	 
	 
	 /**
	  * 异步get
	  * @param url 请求URL
	  * @param callback 请求结果回调
	  */
	public static void defaultHttpGetAsy(final String url,final NetCallbackListener<String> callback) {
		new Thread() {
			public void run() {
	        	try {
	        		// onCreate, onFinish and onError all run on this worker thread, so listeners
	        		// that touch views must post to the UI thread themselves.
	        		callback.onCreate("");
	        		HttpClient client = new DefaultHttpClient();
	        		HttpParams httpParams = client.getParams();
	        		HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
	        		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
	        		HttpGet get = new HttpGet(url);
	        		HttpResponse response = client.execute(get);
	        		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        			String result = EntityUtils.toString(response.getEntity()).replaceAll("\r",
	        					"");
	        			callback.onFinish(result);
	        		} else {
	        			Log.e(TAG, EntityUtils.toString(response.getEntity()).replaceAll(
	        					"\r", ""));
	        			// A non-200 status reports the fixed text !=200, while the catch blocks
	        			// pass the literal ClientProtocolException or IOException.
	        			callback.onError("!=200");
	        			
	        		}
	        
	        	} catch (ClientProtocolException e) {
	        		e.printStackTrace();
	        		 callback.onError("ClientProtocolException");
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        		 callback.onError("IOException");
	        	}   

			}
		}.start();
 
	}
	 
	 
	/********** 流量数据 **********/
	
	/**
	 * 获得当前APP发送的流量
	 * @return
	 */
	public static String getAppTxBytes() {
		
		String  appTxBytes = "";

		AppManager appManager = AppManager.getAppManager();
		// Needs AppManager to hold a current activity, whose package manager looks up this app's
		// UID.
		PackageManager pm = appManager.getCurActivity().getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
			long send = TrafficStats.getUidTxBytes(ai.uid);
			// The ##0.00 pattern always prints two decimals.
			DecimalFormat format = new DecimalFormat("##0.00");

			// The long goes through its string form into a Double for the division and formatting
			// below.
			Double size = Double.parseDouble(String.valueOf(send));
			
			// The value is banded by size: 512 gives 512.0 B, 1536 gives 1.50 KB and 3145728 gives
			// 3.00 M. A failed package lookup leaves the empty string.
			if (size < 1024) {
				appTxBytes = size + " B";
			} else if (1024 <= size && size < 1024 * 1024) {
				appTxBytes = format.format(size / 1024) + " KB";
			} else if (1024 * 1024 <= size) {
				appTxBytes = format.format(size / 1024 / 1024) + " M";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appTxBytes;
	}
	
	
	/**
	 * 获得当前APP接收的流量
	 * @return
	 */
	public static String getAppRxBytes() {
		
		String  appRxBytes = "";

		AppManager appManager = AppManager.getAppManager();
		PackageManager pm = appManager.getCurActivity().getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(appManager.getCurActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
			// The same banding as getAppTxBytes is applied to the bytes received by the UID.
			long received = TrafficStats.getUidRxBytes(ai.uid);
			DecimalFormat format = new DecimalFormat("##0.00");

			Double size = Double.parseDouble(String.valueOf(received));
			
			if (size < 1024) {
				appRxBytes = size + " B";
			} else if (1024 <= size && size < 1024 * 1024) {
				appRxBytes = format.format(size / 1024) + " KB";
			} else if (1024 * 1024 <= size) {
				appRxBytes = format.format(size / 1024 / 1024) + " M";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appRxBytes;
	}
	 
}
