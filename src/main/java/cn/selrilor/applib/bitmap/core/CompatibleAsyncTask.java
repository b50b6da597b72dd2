package cn.selrilor.applib.bitmap.core;

import cn.selrilor.applib.core.AsyncTask;

/**
 * 图片加载和下载服务用的异步任务（同core.AsyncTask，即系统AsyncTask），用executeOnExecutor指定线程池
 */
public abstract class CompatibleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
