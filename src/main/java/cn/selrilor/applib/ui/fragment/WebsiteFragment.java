/*
 * Opens the "url" argument in a WebView with JavaScript on, and shows the "title" argument on the
 * title bar. Each page start shows a non-cancelable loading dialog. WebChromeClient progress goes
 * through a Handler that updates the dialog text and dismisses it at 100. Back first steps back
 * through web history, the dialog's back key closes the activity, and onStop dismisses the dialog.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.LoadingDialog;

/**
 * 网页页面（游戏中心、论坛、推送链接）：参数url在hucn_web_layout的WebView中打开，title显示在标题栏。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebsiteFragment extends HucnFragment implements View.OnClickListener {

	public static final String TAG = WebsiteFragment.class.getName();
	private View view;
	private WebView webView;
	private LoadingDialog dialog;

	/**
	 * 加载中取消或按返回键时关闭整个页面
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			getMainActivity().finish();
		}
	};

	private LoadingDialog.OnKeyDownListener onKeyListener = new LoadingDialog.OnKeyDownListener() {
		@Override
		public void onKeyBack(Dialog dialog) {
			dialog.dismiss();
			getMainActivity().finish();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1为加载进度，到100时关闭加载框
			if (dialog != null) {
				dialog.setMsg("正在加载..." + msg.arg1 + "%");
				if (msg.arg1 >= 100) {
					dimissLoadingDialog();
				}
			}
		}
	};

	@Override
	protected View initView() {
		// The view and WebView are created once, so later initView calls do not reload the url and
		// only reset the title bar.
		if (view == null) {
			view = inflater.inflate(RP.getLayoutWeb(getMainActivity()), null);
			webView = (WebView) view.findViewById(RP.getIdWebView(getMainActivity()));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewC());
			webView.setWebChromeClient(new WebChromeClient());
			if (mBundle.getString("url") != null) {
				webView.loadUrl(mBundle.getString("url"));
			}
		}
		setTitleLayout(mBundle.getString("title"), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	/**
	 * 网页能后退时先后退，否则关闭页面
	 */
	@Override
	public boolean onKeyBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Returning false leaves the back press to the default handling.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		dimissLoadingDialog();
	}

	private void showLoadingDialog() {
		// No dialog is created or shown once the activity is finishing.
		if (!getMainActivity().isFinishing()) {
			if (dialog == null) {
				dialog = new LoadingDialog(getMainActivity(), RP.getStyleCommonDialog(getMainActivity()));
				// With cancel disabled, closing by back relies on the key back listener set below.
				dialog.setCancelable(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.setKeyBackListener(onKeyListener);
			}
			// One dialog is reused across page loads and shown only if hidden, so redirects do not
			// stack dialogs.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void dimissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private class WebViewC extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 链接都在本页面打开
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}
	}

	private class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress from 0 to 100 travels as arg1.
			handler.sendMessage(handler.obtainMessage(0, newProgress, 0));
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.getIdTitleLeftBtn(getMainActivity())) {
			getMainActivity().onBackPressed();
		}
	}
}
