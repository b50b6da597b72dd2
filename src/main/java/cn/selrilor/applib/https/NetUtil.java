/*
 * Singleton implementation of IHttpManager that hands every request to the shared HttpManager
 * client. Each call turns its request object into AjaxParams by reflection and then adds the
 * stored session id as "ss" and the stored "cc" value. A response string is parsed into the
 * requested class with JsonUtil. The code-only calls parse it as an integer status instead. The
 * needAccessToken argument is not read by any method here.
 */
package cn.selrilor.applib.https;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.json.JsonUtil;
import cn.selrilor.applib.utils.ReflexHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 网络请求辅助类
 *
 */
public class NetUtil implements IHttpManager {

    /**
     * Shared client that carries every request; config forwards straight to it.
     */
    private HttpManager client = HttpManager.getInstance();
    /**
     * Sent as "ss" with every request's params; it stays null until setSessionId is called.
     */
    private String sessionID;
    private String cc;

    /**
     * Private, so the only instance is the one held in Holder.
     */
    private NetUtil() {
    }

    /**
     * Holder is initialised only when getInstance first touches it, and the JVM runs class
     * initialisation once, so only one NetUtil is built.
     */
    public static class Holder {
        static NetUtil instance = new NetUtil();
    }

    /**
     * 返回实例
     *
     * @return NetUtil实例
     */
    public static NetUtil getInstance() {
        return Holder.instance;
    }

    /**
     * 初始化网络Url
     */
    public static void initServerUrl() {
        // A default is filled in only when SERVER is null or empty, so a value set earlier is
        // kept.
        if (TextUtils.isEmpty(URLs.SERVER)) {
            URLs.SERVER = "http://api.example/";
        }
    }


    @Override
    public String getSessionId() {
        return sessionID;
    }

    @Override
    public void setSessionId(String sessionId) {
        sessionID = sessionId;
    }

    @Override
    public String getCc() {
        return cc;
    }

    @Override
    public void setCc(String cc) {
        this.cc = cc;
    }

    private <W> AjaxParams getParams(W requestObject) {
        // Reflection gives the field parameters; "ss" and "cc" are put afterwards on the same
        // AjaxParams, so they go with every request built here.
        AjaxParams params = ReflexHelper.getFiledsInfo(requestObject);
        //添加ss cc参数
        params.put("ss", sessionID);
        params.put("cc", cc);
        return params;
    }

    @Override
    public <T, W> T get(String url, W requestObject, Class<T> responseClass, boolean needAccessToken) throws EdgException,
            IOException {
        // The false flag is passed here, while the code-only methods pass true and read the result
        // as an integer.
        Object response = client.get(url,
                getParams(requestObject),
                false);

        // A null client result gives null instead of an attempt to parse.
        return response == null ? null : JsonUtil.read2Object(response.toString(), responseClass);
    }



    @Override
    public <T> T getArray(String url, List<NameValuePair> params, Class<T> responseClass, boolean needAccessToken) throws EdgException, IOException {
        // The list is passed to get as its request object, so it goes through the same reflection
        // and ss/cc step as any other object.
        return get(url, params, responseClass, needAccessToken);
    }

    @Override
    public <T, W> W post(String url, T requestObject, Class<W> responseClass, boolean needAccessToken)
            throws EdgException, IOException {
        Object response = client.post(url, getParams(requestObject), false);
        return response == null ? null : JsonUtil.read2Object(response.toString(), responseClass);
    }

    @Override
    public String postEncodedEntry(String url, Map<String, String> params, boolean needAccessToken) throws EdgException, IOException {
        // The map is treated like any request object, and the result comes back as the raw string
        // without JSON parsing.
        Object response =  client.post(url, getParams(params), false);
        return response == null ? null : response.toString();
    }

    @Override
    public String postMultipartEntry(String url, Map<String, String> params, boolean needAccessToken) throws EdgException, IOException {
        return null;
    }

    @Override
    public <T> int postResponseCodeOnly(String url, T requestObject, boolean needAccessToken) throws EdgException, IOException {
        Object response = client.post(url, getParams(requestObject), true);
        // The result string is parsed with Integer.parseInt, so a non-numeric string throws
        // NumberFormatException; a null result gives 0.
        return response != null ? Integer.parseInt(response.toString()) : 0;
    }

    @Override
    public <T, W> W put(String url, T requestObject, Class<W> responseClass, boolean needAccessToken)
            throws EdgException, IOException {
        return null;
    }

    @Override
    public <T> int putResponseCodeOnly(String url, T requestObject, boolean needAccessToken)
            throws EdgException, IOException {
        return 0;
    }

    @Override
    public <T> int delete(String url, T requestObj, boolean needAccessToken)  throws EdgException, IOException {
        // For delete the parameters go into the URL's query string instead of a body; the result
        // is parsed as an integer code, with 0 for null.
        Object response = client.delete(client.getUrlWithQueryString(url, getParams(requestObj)), true);
        return response == null ? 0 : Integer.parseInt(response.toString());
    }

    @Override
    public void config(Context context, String type, Boolean save, Boolean refresh) {
        client.config(context, type, save, refresh);
    }


}
