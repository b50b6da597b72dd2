package cn.selrilor.applib.https;

import android.content.Context;

import cn.selrilor.applib.exception.EdgException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 统一HTTP请求方法
 *
 */
public interface IHttpManager {
    /**
     * 从服务器拿数据，将数据转成特定的实体类返回
     *
     * @param url             API地址(绝对路径)
     * @param requestObject   请求入参, 作为http get的请求参数
     * @param responseClass   请求结果响应类型
     * @param needAccessToken 是否需要访问令牌
     * @throws java.io.IOException      IO异常
     * @throws cn.selrilor.applib.exception.EdgException
     */
    <T, W> T get(String url, W requestObject, Class<T> responseClass, boolean needAccessToken) throws EdgException,
            IOException;

    <T> T getArray(String url, List<NameValuePair> params, Class<T> responseClass, boolean needAccessToken) throws EdgException,
            IOException;

    /**
     * post方式提交表单内容，参数，例：标签1=标签值1&标签2=标签值2...
     *
     * @param url             API地址(绝对路径)
     * @param requestObject   请求入参, 作为http post的请求参数
     * @param responseClass   请求结果响应类型
     * @param needAccessToken 是否需要访问令牌
     * @throws java.io.IOException      IO异常
     * @throws cn.selrilor.applib.exception.EdgException
     */
    <T, W> W post(String url, T requestObject, Class<W> responseClass, boolean needAccessToken) throws EdgException,
            IOException;


    /**
     * post方式组织相关参数并提交
     *
     * @param url             API地址
     * @param params          存放提交参数
     * @param needAccessToken 是否需要访问令牌
     * @throws java.io.IOException      IO异常
     * @throws cn.selrilor.applib.exception.EdgException
     */
    String postEncodedEntry(String url, Map<String, String> params, boolean needAccessToken)
            throws EdgException, IOException;

    /**
     * post方式组织相关参数并提交
     *
     * @param url             API地址
     * @param params          存放提交参数
     * @param needAccessToken 是否需要访问令牌
     * @throws java.io.IOException      IO异常
     * @throws cn.selrilor.applib.exception.EdgException
     */
    String postMultipartEntry(String url, Map<String, String> params, boolean needAccessToken)
            throws EdgException, IOException;

    <T> int postResponseCodeOnly(String url, T requestObject, boolean needAccessToken)
            throws EdgException, IOException;

    /**
     * put方式提交资源到服务器
     *
     * @param url             API地址(绝对路径)
     * @param requestObject   请求入参, 作为http put的请求参数
     * @param responseClass   请求结果响应类型
     * @param needAccessToken 是否需要访问令牌
     * @throws java.io.IOException      IO异常
     * @throws cn.selrilor.applib.exception.EdgException
     */
    <T, W> W put(String url, T requestObject, Class<W> responseClass, boolean needAccessToken) throws EdgException,
            IOException;

    <T> int putResponseCodeOnly(String url, T requestObject, boolean needAccessToken) throws EdgException,
            IOException;

    <T> int delete(String url, T requestObject, boolean needAccessToken) throws EdgException, IOException;

    /**
     * Session value. NetUtil adds it as the "ss" parameter to every request it builds, so it must
     * be set before requests that need it.
     */
    String getSessionId();

    /**
     * Replaces the session value. Only requests built after this call carry the new value.
     */
    void setSessionId(String sessionID);

    /**
     * Value that NetUtil sends as the "cc" parameter next to "ss" on every request.
     */
    String getCc();

    /**
     * Like setSessionId, this affects only requests built after the call. A null value is stored
     * as it is.
     */
    void setCc(String cc);

    /**
     * 初始化配置类
     */
    void config(Context context, String type, Boolean save, Boolean refresh);

}
