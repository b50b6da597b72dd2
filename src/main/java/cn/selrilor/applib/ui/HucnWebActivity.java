/*
 * Shows a web page in a WebView and reports a payment result back to the caller. initView reads
 * the "url" extra and optional "data" bytes and posts them. Page starts show a loading dialog, and
 * progress reaches the Handler as what=0 messages that update the percentage and dismiss the
 * dialog at 100. Each URL that is navigated to or finishes loading goes through checkUrl, which
 * turns a "/pay/callback" address into a what=-1 message. On that message the Handler sets a
 * result carrying the caller's "fragment" extra and finishes.
 */
package cn.selrilor.applib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selrilor.applib.constants.HUCNExtra;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.LoadingDialog;

public class HucnWebActivity extends Activity implements View.OnClickListener
{
    private WebView webview;

    private String url;

    private LoadingDialog dialog;

    /**
     * Back key on the loading dialog dismisses the dialog before finishing the activity.
     */
    private LoadingDialog.OnKeyDownListener onKeyListener = new LoadingDialog.OnKeyDownListener()
    {
        @Override
        public void onKeyBack(Dialog dialog)
        {
            dialog.dismiss();
            HucnWebActivity.this.finish();
        }

    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            HucnWebActivity.this.finish();
        }
    };

    /**
     * Messages come in two shapes: what=0 with arg1 as load progress in percent, and what=-1 from
     * checkUrl with arg1 as the show flag and arg2 as the success flag.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every message, a payment result included, is ignored until showLoadingDialog has
            // created the dialog.
            if (dialog != null)
            {
                // This also runs for what=-1, where arg1 is the 0 or 1 show flag rather than a
                // percentage.
                dialog.setMsg("正在加载..." + msg.arg1 + "%");
                if (msg.arg1 >= 100)
                {
                    dimissLoadingDialog();
                }
                if (msg.what == -1)
                {
                    Intent data = new Intent();
                    // Example: arg1=1 with arg2=1 gives show=true and success=true; arg1=1 with
                    // arg2=0 gives only show=true; arg1=0 adds neither extra.
                    if (msg.arg1 == 1)
                    {
                        data.putExtra("show", true);

                        if (msg.arg2 == 1)
                        {
                            data.putExtra("success", true);
                        }
                    }
                    // Echoing the launcher's "fragment" extra lets
                    // HucnBaseActivity.onActivityResult route the result to that one fragment.
                    data.putExtra("fragment", getIntent().getStringExtra("fragment"));
                    HucnWebActivity.this.setResult(HUCNExtra.RESULTCODE, data);
                    HucnWebActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView()
    {
        setContentView(RP.getLayoutWeb(this));

        // Without a "url" extra the layout is shown but webview stays null, which is why
        // dimissLoadingDialog checks it.
        if (getIntent() == null || getIntent().getStringExtra("url") == null)
        {
            return;
        }

        url = getIntent().getStringExtra("url");
        webview = (WebView) findViewById(RP.getIdWebView(this));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewC());
        // Progress updates come from the chrome client; page starts and URL checks come from
        // WebViewC.
        webview.setWebChromeClient(new WebChromeClient());
        byte[] data = null;
        if (getIntent().getByteArrayExtra("data") != null)
        {// post提交
            data = getIntent().getByteArrayExtra("data");
        }
        L.i("load url=" + url + "?" + (data != null ? new String(data) : ""));
        // postUrl sends the optional bytes as the request body.
        webview.postUrl(url, data);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == RP.getIdTitleLeftBtn(this))
        {
            finish();
        }
    }

    public void showLoadingDialog()
    {
        if (!isFinishing())
        {
            if (dialog == null)
            {
                dialog = new LoadingDialog(this, RP.getStyleCommonDialog(this));
                dialog.setCancelable(false);
                dialog.setOnCancelListener(cancelListener);
                dialog.setKeyBackListener(onKeyListener);
            }
            if (!dialog.isShowing())
            {
                dialog.show();
            }
            // The page stays hidden while loading; dimissLoadingDialog makes it visible again.
            webview.setVisibility(View.GONE);
        }
    }

    public void dimissLoadingDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }

        if (webview != null)
        {
            webview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing dismisses the dialog and reveals the page, whatever the progress.
        dimissLoadingDialog();
    }

    private class WebViewC extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The URL is checked before it loads, so a payment callback is reported at navigation
            // time; checkUrl's return value is not used.
            checkUrl(url);
            view.loadUrl(url);
            // Returning true after loadUrl keeps the navigation inside this WebView.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the dialog and hides the page.
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The same URL may already have passed through checkUrl in shouldOverrideUrlLoading.
            checkUrl(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    private class WebChromeClient extends android.webkit.WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Progress goes to the Handler as a what=0 message with the percentage in arg1.
            handler.sendMessage(handler.obtainMessage(0, newProgress, 0));
            super.onProgressChanged(view, newProgress);
        }
    }

    private boolean checkUrl(String url)
    {
        L.i("web load :" + url);
        // Example: ".../pay/callback?success=true" gives show=1 and success=1; "success=false"
        // gives show=1 and success=0; a callback URL without "success" gives 0 and 0.
        if (url.contains("/pay/callback"))
        {// 支付结果回调
            int show = 0;
            int success = 0;
            if (url.contains("success"))
            {
                show = 1;
                if (url.contains("success=true"))
                {
                    success = 1;
                }
            }
            // A what=-1 message makes the Handler set the activity result and finish.
            handler.sendMessage(handler.obtainMessage(-1, show, success));
        }

        return false;
    }

}
