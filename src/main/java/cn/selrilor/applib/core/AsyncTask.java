package cn.selrilor.applib.core;

/**
 * 异步任务基类（afinal 的 core.AsyncTask 是 android.os.AsyncTask 的拷贝，这里直接沿用系统实现）。
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
