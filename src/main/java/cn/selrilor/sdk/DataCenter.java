/*
 * A process-wide singleton that caches the server's AppConfig and splits its pop-up ads into two
 * queues: type 3 goes to preAds and every other type goes to ads. Callers take ads one at a time
 * from the front of a queue, save the ad, login-ad and start-logo images into the FileHelper save
 * directory, and show an ad in a PopLayout. setAppConfig must run before either queue getter,
 * because both queues stay null until then. Image downloads are skipped when FileHelper.isExists
 * accepts the local file for the expected size.
 */
package cn.selrilor.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.https.HttpManager;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.sdk.domain.SDK_LoginAdv;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.view.PopLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据缓存
 */
public class DataCenter {

	private AppConfig appConfig;
	private List<SDK_PopAdv> ads;
	private List<SDK_PopAdv> preAds;

	/**
	 * appConfig must be non-null. Both queues are rebuilt on every call, so ads already taken
	 * return if a config is set again. List order is kept; for example, types [1,3,2] give ads
	 * [1,2] and preAds [3].
	 */
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
		this.ads = new ArrayList<SDK_PopAdv>();
		this.preAds=new ArrayList<SDK_PopAdv>();
		if (appConfig.getPopAdvList() != null) {
			for (int i = 0; i < appConfig.getPopAdvList().size(); i++) {
				SDK_PopAdv pop = appConfig.getPopAdvList().get(i);
				if(pop.getType()!=3){
					ads.add(pop);
				}else{
					preAds.add(pop);
				}
			}
		}
	}

	/**
	 * Removes and returns the head of the queue, or null when it is empty, so each ad is handed
	 * out at most once.
	 */
	public SDK_PopAdv getFirstPopAdv() {
		SDK_PopAdv popAdv = null;
		if (ads.size() > 0) {
			popAdv = ads.get(0);
			ads.remove(0);
		}
		return popAdv;
	}
	
	public SDK_PopAdv getPrePayPopAdv(){
		SDK_PopAdv adv=null;
		if(preAds.size()>0){
			adv=preAds.get(0);
			preAds.remove(0);
		}
		return adv;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public SDK_LoginAdv getLoginAdv() {
		if (appConfig != null) {
			return appConfig.getLoginAdv();
		}
		return null;
	}

	/**
	 * The instance is built when Holder is first initialised, on the first getInstance call; JVM
	 * class initialisation makes this happen once.
	 */
	private static class Holder {
		static DataCenter instance = new DataCenter();
	}

	public static DataCenter getInstance() {
		return Holder.instance;
	}

	private DataCenter() {
	}

	/**
	 * 保存广告图片到本地
	 */
	public void saveAd(Context context, final ICallBack callBack) {
		// When appConfig is null, nothing is saved and callBack is never called.
		if (appConfig != null) {
			// callBack runs once every ad image is saved (or failed), so the ads show with their
			// images; the loop holds one share until every download has started.
			final int[] left = { 1 };
			ICallBack saved = new ICallBack() {
				public void finish(Object result) {
					if (--left[0] == 0) {
						callBack.finish(null);
					}
				}
			};
			if (ads != null && ads.size() > 0) {
				for (int i = 0; i < ads.size(); i++) {
					String url = ads.get(i).getImageUrl();
					if(!TextUtils.isEmpty(url)){
						ads.get(i).setImageUrl(url);
						left[0]++;
						saveFile(context, url, ads.get(i).getSize(), saved);
					}
				}
			}
			// This releases the loop's own share. Example: two ads with URLs raise left from 1 to
			// 3, the two downloads bring it to 1, and this call makes it 0, which runs callBack.
			// If no ad has a URL, 1 drops straight to 0 here.
			saved.finish(null);
			// 保存登录界面广告图
			if (appConfig.getLoginAdv() != null) {
				String url = appConfig.getLoginAdv().getImage();
				if (!TextUtils.isEmpty(url)) {
					// The login-ad image is saved without a callback, so it is not counted toward
					// callBack.
					saveFile(context, url, appConfig.getLoginAdv().getSize(), null);
				}
			}
		}
	}

	private void saveFile(Context context, String url, long size, ICallBack callBack) {
		// The file name is derived from the URL, so the same URL maps to the same local file,
		// which lets saveImage find an earlier download.
		String name = new FileNameGenerator().generate(url);
		saveImage(context, url, name, size, callBack);
	}

	/**
	 * 保存启动屏图片到本地
	 */
	public void saveLogo(Context context) {
		if (appConfig != null) {
			// The start logo always uses a name built from one fixed key, so a new logo replaces
			// the old one and a missing logo deletes it.
			String name = new FileNameGenerator().generate("startlogo");
			if (appConfig.getStartLogo() != null && appConfig.getStartLogo().getUrl() != null) {
				saveImage(context, appConfig.getStartLogo().getUrl(), name, appConfig.getStartLogo().getSize(), null);
			} else {
				// 执行删除本地文件操作
				FileHelper helper = FileHelper.getInstance(context);
				String path = helper.getSaveDirectory() + File.separator + name;
				File file = new File(path);
				helper.deleteFile(file);
			}
		}
	}

	/**
	 * 保存图片的实现方法
	 */
	private void saveImage(Context context, String url, String name, long size, final ICallBack callBack) {
		FileHelper helper = FileHelper.getInstance(context);
		String path = helper.getSaveDirectory() + File.separator + name;
		File file = new File(path);
		// A download starts only when FileHelper.isExists rejects the file for this size;
		// otherwise the callback gets the existing File immediately.
		if (!FileHelper.isExists(file, size)) {
			HttpManager.getInstance().download(url, null, path, false, new AjaxCallBack<File>() {

				public void onSuccess(Object t) {
					if (callBack != null) {
						callBack.finish(t);
					}
					super.onSuccess(t);
				}

				// A failure reports null instead of staying silent, so a waiting counter like
				// saveAd's still counts down.
				public void onFailure(Throwable t) {
					super.onFailure(t);
					if (callBack != null) {
						callBack.finish(null);
					}
				}

			});
		} else {
			if (callBack != null) {
				callBack.finish(file);
			}
		}
	}

	public interface ICallBack {
		public void finish(Object result);
	}

	/**
	 * callBack must be non-null because dismissal calls it. With no listener, the back key reports
	 * false.
	 */
	public void showPopAds(Context activity, SDK_PopAdv adv, long showTime, final ICallBack callBack, final OnKeyBackListener listener) {
		PopLayout layout = new PopLayout(activity, adv);
		layout.show(new PopLayout.IDismissListener() {
			@Override
			public void onDismiss() {
				callBack.finish(null);
			}

			@Override
			public boolean onKeyBack() {
				return listener!=null? listener.onKeyBack():false;
			}
		}, showTime);
	}

	public static interface OnKeyBackListener {
		public boolean onKeyBack();
	}

}
