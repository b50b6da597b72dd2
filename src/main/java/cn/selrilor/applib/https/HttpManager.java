/*
 * Sends synchronous GET, POST and DELETE requests through one shared pooled client and returns the
 * body text, or the status code when onlyCode is true. config() sets up caching for the next
 * request only. send() takes that setting and clears it under the lock, then answers from
 * CacheHelper or the network and may save the response. download() instead hands a GET to an
 * HttpHandler task that writes to a file and reports to the callback.
 */
package cn.selrilor.applib.https;

import android.content.Context;

import cn.selrilor.applib.cache.CacheHelper;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.https.handler.HttpHandler;
import cn.selrilor.applib.https.handler.StringEntityHandler;
import cn.selrilor.applib.utils.L;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 共用的 Http 客户端（afinal FinalHttp 的做法）：同步 get/post/delete 返回回应文字（onlyCode 时返回状态码），
 * download 异步下载到文件；config 之后的下一次 get/post 走 CacheHelper 缓存。
 */
@SuppressWarnings("deprecation")
public class HttpManager {

	private static final String CHARSET = "UTF-8";
	/**
	 * 15 seconds applies to waiting for a pooled connection, to connecting and to each socket
	 * read.
	 */
	private static final int TIMEOUT = 15 * 1000;
	/**
	 * Caps the pool at 10 connections, both in total and per host.
	 */
	private static final int MAX_CONNECTIONS = 10;

	/**
	 * The holder class makes the single client only when getInstance is first called.
	 */
	private static class Holder {
		static HttpManager instance = new HttpManager();
	}

	public static HttpManager getInstance() {
		return Holder.instance;
	}

	private final DefaultHttpClient httpClient;

	/** 下一次 get/post 的缓存设置，用一次即清空 */
	private Context cacheContext;
	private String cacheType;
	/**
	 * Keeps its value between requests. Only a non-null cacheType from a new config() makes it
	 * matter again.
	 */
	private boolean cacheSave;
	private boolean cacheRefresh;

	private HttpManager() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The pooled connection manager lets several threads run requests on this one client at
		// once.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public DefaultHttpClient getClient() {
		return httpClient;
	}

	/**
	 * 下一次 get/post 的缓存：type 为空不缓存；refresh 为 false 时先取未过期的缓存，save 为 true 时保存回应。
	 */
	public synchronized void config(Context context, String type, Boolean save, Boolean refresh) {
		// Keeps the application context, so the pending cache setting holds no Activity.
		cacheContext = context == null ? null : context.getApplicationContext();
		cacheType = type;
		// A null Boolean counts as false.
		cacheSave = save != null && save;
		cacheRefresh = refresh != null && refresh;
	}

	public String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Example: "a?x=1" with q=2 gives "a?x=1&q=2", and "a" gives "a?q=2".
		return url + (url.contains("?") ? "&" : "?") + params.getParamString();
	}

	public Object get(String url, AjaxParams params, boolean onlyCode) throws EdgException, IOException {
		String fullUrl = getUrlWithQueryString(url, params);
		// The full url with the query is also the cache key.
		return send(new HttpGet(fullUrl), fullUrl, onlyCode);
	}

	public Object post(String url, AjaxParams params, boolean onlyCode) throws EdgException, IOException {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(params.getEntity());
		}
		// The parameters join the cache key as a query string, so POSTs with different bodies get
		// different keys.
		return send(post, getUrlWithQueryString(url, params), onlyCode);
	}

	public Object delete(String url, boolean onlyCode) throws EdgException, IOException {
		return send(new HttpDelete(url), url, onlyCode);
	}

	/**
	 * 异步下载 url 到 targetPath，回调收到的是下载好的 File。
	 */
	public HttpHandler<File> download(String url, AjaxParams params, String targetPath, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpGet get = new HttpGet(getUrlWithQueryString(url, params));
		// The handler writes to a File, and the request runs on the platform AsyncTask pool, not
		// in the calling thread.
		HttpHandler<File> handler = new HttpHandler<File>(httpClient, File.class, false, callBack, CHARSET);
		handler.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, get, targetPath, isResume);
		return handler;
	}

	/**
	 * cacheKey 为带参数的完整地址。
	 */
	private Object send(HttpUriRequest request, String cacheKey, boolean onlyCode) throws EdgException, IOException {
		Context context;
		String type;
		boolean save;
		boolean refresh;
		// Reads and clears the setting in one lock, so one config() applies to one request even
		// across threads. Clearing type alone turns caching off for the next call.
		synchronized (this) {
			context = cacheContext;
			type = cacheType;
			save = cacheSave;
			refresh = cacheRefresh;
			cacheContext = null;
			cacheType = null;
		}
		// With onlyCode the cache is skipped entirely, but the pending setting is still used up.
		boolean useCache = !onlyCode && context != null && type != null;
		if (useCache && !refresh) {
			// A null result falls through to the network.
			String cached = CacheHelper.getCache(context, type, cacheKey);
			if (cached != null) {
				L.i("HttpManager", "cache " + request.getURI());
				return cached;
			}
		}
		L.i("HttpManager", request.getMethod() + " " + request.getURI());
		HttpResponse response = httpClient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (onlyCode) {
			if (entity != null) {
				// Consuming the body lets the pooled connection be used again when only the status
				// is wanted.
				entity.consumeContent();
			}
			return status;
		}
		// Reading the whole entity also frees the connection. The text is decoded as UTF-8.
		String body = entity == null ? null : EntityUtils.toString(entity, CHARSET);
		if (status != HttpStatus.SC_OK) {
			// A non-200 body becomes the thrown exception and is never cached.
			throw new StringEntityHandler().getCustomException(body);
		}
		if (useCache && save) {
			CacheHelper.saveCache(context, body, type, cacheKey);
		}
		return body;
	}
}
