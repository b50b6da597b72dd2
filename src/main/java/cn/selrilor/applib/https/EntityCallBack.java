/*
 * Callback through which upload or download code reports total and transferred counts.
 */
package cn.selrilor.applib.https;

/***
 * 上传或者下载的进度回调接口
 * mustNoticeUI 用来判断该条回调是否必须执行（该参数为true,表示必须执行，不用判断是否大于更新频率），如果是false，全部交给内部去控制是否需要执行
 **/
public interface EntityCallBack {
    void callBack(long count, long current, boolean mustNoticeUI);
}
