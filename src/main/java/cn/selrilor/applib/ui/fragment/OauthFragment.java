/*
 * Runs a web login flow in a WebView and returns its result to the host activity. The WebView
 * loads the bundle's url; WebViewC checks each page start for a URL holding code= or
 * #access_token=, and from the second page start on collects code, openid and openkey from the
 * query and access_token, expires_in and pay_token from the raw text, then sets result 1 with
 * those extras and finishes the activity. A loading dialog appears at every page start and is
 * closed when WebChromeClient reports progress 100 through the handler, or in onStop.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.LoadingDialog;

@SuppressLint("SetJavaScriptEnabled")
public class OauthFragment extends HucnFragment implements View.OnClickListener{
	public static final String TAG = OauthFragment.class.getName();
	private WebView webView;
	private Intent intent;
	private LinearLayout view; 
	private LoadingDialog dialog;
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			getMainActivity().finish();
		}
	};
	/**
	 * Pressing back in the loading dialog dismisses it and finishes the host activity, ending the
	 * flow with no result set here.
	 */
	private LoadingDialog.OnKeyDownListener onKeyListener = new LoadingDialog.OnKeyDownListener(){

		@Override
		public void onKeyBack(Dialog dialog) {
			dialog.dismiss();
			getMainActivity().finish();
		}
		
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the page progress; anything below 100 keeps the dialog up.
			if(dialog != null && msg.arg1 >= 100)
			dimissLoadingDialog();
		}
		
	};
	@Override
	protected View initView() {
		if (view == null) {
			webView = new WebView(getMainActivity());
			
			// With no url in the bundle nothing is loaded.
			if (mBundle.getString("url") != null) {
				webView.loadUrl(mBundle.getString("url"));
			}
			webView.clearCache(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewC());
			webView.setWebChromeClient(new WebChromeClient());
			view = new LinearLayout(getMainActivity());
			view.setBackgroundColor(getResources().getColor(RP.color(getMainActivity(), "hucn_bg")));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			view.addView(webView, params);
		}
		setTitleLayout(mBundle.getString("title"),
				RP.drawable(getMainActivity(), "hucn_btn_back"),
				0, this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onStop() {
		super.onStop();
		dimissLoadingDialog();
	}
	public void showLoadingDialog(){
		// Does nothing once the host activity is finishing. The dialog is created on first use and
		// reused on each later page start.
		if(!getMainActivity().isFinishing()){
			if(dialog == null){
				dialog = new LoadingDialog(getMainActivity(), RP.style(getMainActivity(), "HUCNCommonDialog"));
				dialog.setCancelable(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.setKeyBackListener(onKeyListener);
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
			// The web view is hidden while the dialog shows; dimissLoadingDialog makes it visible
			// again, even when no dialog was ever created.
			webView.setVisibility(View.GONE);
		}
	}
	public void dimissLoadingDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		if(webView != null){
			webView.setVisibility(View.VISIBLE);
		}
	}
	private class WebChromeClient extends android.webkit.WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			handler.sendMessage(handler.obtainMessage(0, newProgress,0));
			super.onProgressChanged(view, newProgress);
		}
		
	}
	class WebViewC extends WebViewClient {
		/**
		 * Counts page starts. At 0 the start is the first page, so a matching URL there is not
		 * treated as the result; for example, if the bundle's url itself contains code=, that load
		 * is skipped.
		 */
		private int index = 0;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading the URL here and returning true keeps every navigation inside this WebView.
			view.loadUrl(url);

			// log without query or fragment, which may carry tokens
			Uri logUri = Uri.parse(url);
			L.i("url=" + logUri.getHost() + logUri.getPath());
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
			String code;

			String openid;
			String openkey;
			Uri uri = Uri.parse(url);
			L.i("00=" + uri.getHost() + uri.getPath());
			if(url.contains("code=") || url.contains("#access_token=")){
				if(index != 0){
					intent = new Intent();
					// getQueryParameter reads only the query part, so values after # such as
					// access_token are taken from the raw string with getValue instead.
					if (uri.getQueryParameter("code") != null) {
						code = uri.getQueryParameter("code");
						intent.putExtra("code", code);
					}

					if (uri.getQueryParameter("openid") != null) {
						openid = uri.getQueryParameter("openid");
						intent.putExtra("openid", openid);
					}

					if (uri.getQueryParameter("openkey") != null) {
						openkey = uri.getQueryParameter("openkey");
						intent.putExtra("openkey", openkey);
					}
					String access_token = getValue(url, "access_token");
					String expires_in = getValue(url, "expires_in");
					String pay_token = getValue(url, "pay_token");
					if(!TextUtils.isEmpty(access_token)){
						intent.putExtra("access_token", access_token);
					}
					if(!TextUtils.isEmpty(expires_in)){
						intent.putExtra("expires_in", expires_in);
					}
					if(!TextUtils.isEmpty(pay_token)){
						intent.putExtra("pay_token", pay_token);
					}
					dimissLoadingDialog();
					// The activity result code is 1 and the intent holds only the extras found
					// above.
					getMainActivity().setResult(1,intent);
					getMainActivity().finish();
				}
			}
			index++;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            
		}

	}
	/**
	 * Returns the text after the first name= up to the next &, or to the end, or empty if name=
	 * does not occur. Example: for a#access_token=abc&expires_in=7200 and access_token, value
	 * becomes abc&expires_in=7200, end is 3, and abc is returned.
	 */
	private String getValue(String content, String name) {
		String value = "";
		int start = content.indexOf(name + "=");
		if (start >= 0) {
			value = content.substring(start + name.length() + 1,content.length());
			int end = value.indexOf("&");
			if (end > 0) {
				value = value.substring(0, end);
			}
		}
		return value;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}		
	}

}
