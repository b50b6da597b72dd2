/*
 * Base of the service classes. It holds a client from NetUtil.getInstance() and forwards cache
 * settings and the session id to it, so that state lives in the client rather than in each
 * service.
 */
package cn.selrilor.applib.service;

import android.content.Context;

import cn.selrilor.applib.https.IHttpManager;
import cn.selrilor.applib.https.NetUtil;

/**
 * 服务基类：共用的 NetUtil 客户端，会话 id 与缓存设置都保存在它那里，所有服务实例共享。
 */
public class BaseService {

	/**
	 * Subclasses send every request through this client, so a session id set through one service
	 * affects requests made by every other.
	 */
	protected IHttpManager client = NetUtil.getInstance();

	/**
	 * 下一次请求的缓存设置，见 HttpManager.config。
	 */
	public void config(Context context, String type, boolean saveCache, boolean refresh) {
		client.config(context, type, saveCache, refresh);
	}

	public String getSessionId() {
		return client.getSessionId();
	}

	public void setSessionId(String sessionId) {
		client.setSessionId(sessionId);
	}
}
