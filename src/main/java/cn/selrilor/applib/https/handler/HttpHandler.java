/*
 * Runs one HTTP request as an AsyncTask and reports each stage to an optional AjaxCallBack through
 * publishProgress. Every report starts with one of the UPDATE_ codes, and onProgressUpdate
 * dispatches on that code. doInBackground takes the request, plus a save path and resume flag when
 * downloading to a file. It publishes start and then executes the request. Transport exceptions
 * are mapped to ErrorHandler failures. handleResponse then picks one of three paths: code only, a
 * non-200 status, or success. On success the body is read by the file or string handler and parsed
 * into responseType. Both handlers get this object as their EntityCallBack, and callBack throttles
 * their progress reports by the callback's rate.
 */
package cn.selrilor.applib.https.handler;

import android.os.SystemClock;

import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.core.AsyncTask;
import cn.selrilor.applib.exception.ErrorHandler;
import cn.selrilor.applib.https.EntityCallBack;
import cn.selrilor.applib.json.JsonUtil;
import cn.selrilor.applib.utils.L;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 核心http请求
 */
public class HttpHandler<T> extends AsyncTask<Object, Object, Object> implements EntityCallBack {
    /**
     * Reads the body as text, and also builds the failure exception from a non-200 body.
     */
    private final StringEntityHandler mStrEntityHandler;

    /**
     * Writes the body to savePath and also holds the stop flag that stop and isStop use.
     */
    private final FileEntityHandler mFileEntityHandler;

    private final AbstractHttpClient client;

    /**
     * May be null; every dispatch in onProgressUpdate checks it first.
     */
    private final AjaxCallBack<?> callback;

    private String charset;

    /**
     * When true, only the status code is reported and the body is discarded.
     */
    private boolean onlyCode;

    /**
     * The first value of each publishProgress call; onProgressUpdate switches on it.
     */
    private static final int UPDATE_START = 1;
    private static final int UPDATE_LOADING = 2;
    private static final int UPDATE_FAILURE = 3;
    private static final int UPDATE_SUCCESS = 4;
    private Class<T> responseType;
    /**
     * Time of the last progress report, reset when body reading starts; callBack compares against
     * it.
     */
    private long time;

    /**
     * Set only when doInBackground gets exactly three params; a non-null path selects the file
     * handler.
     */
    private String savePath = null;
    private boolean isResume = false;

    public HttpHandler(AbstractHttpClient client,Class<T> refType,boolean onlyCode,
                       AjaxCallBack<?> callback, String charset) {
        mStrEntityHandler = new StringEntityHandler();
        mFileEntityHandler = new FileEntityHandler();
        this.client = client;
        this.onlyCode = onlyCode;
        this.callback = callback;
        this.charset = charset;
        this.responseType = refType;
    }

    private void makeRequest(HttpUriRequest request) throws IOException {
        if (isResume){
        }
        // Cancellation is checked before and after execute, so a cancelled task publishes no
        // result or failure.
        if (isCancelled()) {
            return;
        }
        // ConnectTimeoutException, SocketException and NoHttpResponseException all extend
        // IOException, so they must be caught before it to get their own timeout or no-response
        // errors.
        try {
            HttpResponse response = client.execute(request);
            if (isCancelled()) {
                return;
            }
            if (response != null) {
                handleResponse(response);
            } else {
                publishProgress(UPDATE_FAILURE, ErrorHandler.noHttpResponse());
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            publishProgress(UPDATE_FAILURE, ErrorHandler.responseTimeOut());
        } catch(SocketException e){
            e.printStackTrace();
            publishProgress(UPDATE_FAILURE,ErrorHandler.responseTimeOut());
        } catch (NoHttpResponseException e) {
            e.printStackTrace();
            publishProgress(UPDATE_FAILURE, ErrorHandler.noHttpResponse());
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(UPDATE_FAILURE, ErrorHandler.getIOException());
        } catch (NullPointerException e) {
            e.printStackTrace();
            publishProgress(UPDATE_FAILURE, ErrorHandler.getIOException());
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Three params mean a file download laid out as request, save path, resume flag; any other
        // count leaves the string path.
        if (params != null && params.length == 3) {
            savePath = String.valueOf(params[1]);
            isResume = (Boolean) params[2];
        }
        try {
            publishProgress(UPDATE_START);
            // The first param must be the HttpUriRequest to run.
            makeRequest((HttpUriRequest) params[0]);
        } catch (IOException e) {
            publishProgress(UPDATE_FAILURE, e, "网络异常");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The code goes through String.valueOf, so any boxed number is accepted.
        int update = Integer.valueOf(String.valueOf(values[0]));
        switch (update) {
            case UPDATE_START:
                if(callback != null)
                callback.onStart();
                break;
            case UPDATE_LOADING:
                if(callback != null)
                callback.onLoading(Long.valueOf(String.valueOf(values[1])),
                        Long.valueOf(String.valueOf(values[2])));
                break;
            case UPDATE_FAILURE:
                // values[1] must be a Throwable here; the same object goes to onFailure and then
                // to onFinish.
                if(callback != null) {
                    callback.onFailure((Throwable) values[1]);
                    callback.onFinish(values[1]);
                }
                break;
            case UPDATE_SUCCESS:
                if(callback != null) {
                    // values[1] is the parsed object, a boxed status code in code-only mode, or
                    // null when there was no entity.
                    callback.onSuccess(values[1]);
                    callback.onFinish(values[1]);
                }
                break;

            default:
                break;
        }

        super.onProgressUpdate(values);
    }

    public boolean isStop() {
        // The flag is held by the file handler, the only handler it is set on.
        return mFileEntityHandler.isStop();
    }

    public void stop() {
        mFileEntityHandler.setStop(true);
    }

    private void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        // In code-only mode the body is only drained, so the connection goes back to the pool.
        // Any status, even an error, is passed to onSuccess as the number.
        if (onlyCode) {
            try {
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Published as a boxed int, for example 404, through the success path, since no status
            // check is made in this mode.
            publishProgress(UPDATE_SUCCESS, status.getStatusCode());
        } else {
            // Any status other than 200 fails, including other 2xx codes such as 204.
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                try {
                    String result = EntityUtils.toString(response.getEntity(), charset);
                    // The error body text is turned into the failure exception by the string
                    // handler.
                    publishProgress(UPDATE_FAILURE, mStrEntityHandler.getCustomException(result));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Without a readable body, the failure is built from the status code alone.
                    publishProgress(UPDATE_FAILURE, ErrorHandler.handleHttpResponseError(status.getStatusCode(), null));
                } catch (IOException e) {
                    e.printStackTrace();
                    publishProgress(UPDATE_FAILURE, ErrorHandler.getIOException());
                }
            } else {
                try {
                    HttpEntity entity = response.getEntity();
                    Object responseBody = null;
                    if (entity != null) {
                        // Resetting here makes the first throttled progress report wait a full
                        // rate interval after reading starts.
                        time = SystemClock.uptimeMillis();
                        // A save path sends the body to the file handler; otherwise it is decoded
                        // as text with charset.
                        if (savePath != null) {
                            responseBody = mFileEntityHandler.handleEntity(entity, this, savePath, isResume);
                        } else {
                            responseBody = mStrEntityHandler.handleEntity(entity, this, charset);
                        }
                    }
                    L.i("Response"+responseBody);
		            if (responseBody != null) {
                        // Whichever handler produced the body, its toString is parsed as JSON into
                        // responseType.
                        responseBody = JsonUtil.read2Object(responseBody.toString(), responseType);
                    }
                    // With no entity, success is still published, with a null body.
                    publishProgress(UPDATE_SUCCESS, responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    publishProgress(UPDATE_FAILURE, ErrorHandler.getIOException());
                }
            }
        }
    }

    /**
     * 回调
     *
     * @param count      需要上传或者下载的总数
     * @param current    已经上传或者下载的数字
     * @param mustNotice 是否必须通知更新，如果为true，则表示必须更新
     */
    @Override
    public void callBack(long count, long current, boolean mustNotice) {
        // Progress is reported only when a callback exists and its isProgress is true.
        if (callback != null && callback.isProgress()) {
            if (mustNotice) {
                publishProgress(UPDATE_LOADING, count, current);
            } else {
                long thisTime = SystemClock.uptimeMillis();
                // Example: rate 1000 and last report at 1000; a call at 1500 is dropped, and one
                // at 2000 publishes and moves time to 2000.
                if (thisTime - time >= callback.getRate()) {
                    time = thisTime;
                    publishProgress(UPDATE_LOADING, count, current);
                }
            }
        }
    }

}
