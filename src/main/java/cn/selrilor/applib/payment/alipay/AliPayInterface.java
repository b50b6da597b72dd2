/*
 * Starts an Alipay payment from an Activity and reports the outcome with toasts. openAlipay asks
 * MobileSecurePayHelper whether the secure pay service is present, then hands the signed order
 * string to MobileSecurePayer with mHandler and AlixId.RQF_PAY. It shows a progress dialog when
 * that call returns true. The result comes back as a Message to mHandler, which closes the dialog,
 * cuts memo and resultStatus out of the returned text and picks one of the three PAY_ codes. One
 * shared object is kept in a static field, and mProgress is the state that openAlipay, the handler
 * and closeProgress all touch.
 */
package cn.selrilor.applib.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.selrilor.applib.utils.L;

public class AliPayInterface {
    /**
     * 当前的上下文引用
     */
    private Activity context;
    /**
     * 用来显示等待支付操作
     */
    private ProgressDialog mProgress = null;

    public static final byte PAY_TRUE = 0;

    // 支付失败
    public static final byte PAY_FAIL = 1;

    // 支付取消
    public static final byte PAY_CANCEL = 2;

    /**
     * setInstance always replaces this with a new object bound to the given Activity. getInstance
     * creates one only when the field is null and otherwise ignores its argument, so it can return
     * an object tied to an earlier Activity.
     */
    public static AliPayInterface _instance = null;

    private AliPayInterface(Activity aty) {
        context = aty;
    }

    public static void setInstance(Activity aty) {
        _instance = new AliPayInterface(aty);
    }

    public static AliPayInterface getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new AliPayInterface(activity);
        }

        return _instance;
    }

    /**
     * 调用阿里支付
     *
     * @param signInfo
     */
    public void openAlipay(String signInfo) {
        // 获取安装支付宝客户端
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
        // 检测安全支付服务是否安装
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        // When the service is not detected, the method returns without a dialog, a toast or a
        // handler message.
        if (isMobile_spExist) {
            try {
                // 调用支付宝进行支付操作
                MobileSecurePayer msp = new MobileSecurePayer();
                boolean bRet = msp.pay(signInfo, mHandler, AlixId.RQF_PAY,
                        context);
                // The dialog is shown only after pay reports that it started. Any earlier dialog
                // is closed first, so mProgress tracks at most one dialog.
                if (bRet) {
                    // 显示ProgressDialog
                    closeProgress();
                    mProgress = BaseHelper.showProgress(context, null,
                            ApliayString.PAYING, false, true);
                }
            } catch (Exception ex) {
                // Exceptions from creating the payer or calling pay are printed and swallowed, so
                // the caller gets no signal that the payment did not start.
                ex.printStackTrace();

            }
        }

    }

    String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * The signType argument is not used: content is always signed by Rsa.sign with
     * PartnerConfig.RSA_PRIVATE.
     */
    String sign(String signType, String content) {
        return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
    }

    /**
     * 处理支付结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                L.i("HUCN", "Alipay=" + strRet);
                // Only RQF_PAY is handled here; messages with any other what value pass straight
                // to super.handleMessage.
                switch (msg.what) {
                    case AlixId.RQF_PAY:
                        // 关闭等待框
                        closeProgress();
                        try {
                            // 获取支付信息和返回结果
                            String memo = "memo=";
                            // memo is the text after memo= up to ;result=. For
                            // resultStatus={9000};memo={};result={x}, this gives {}. If ;result=
                            // is missing, substring throws and the catch below shows the raw
                            // string instead.
                            int imemoStart = strRet.indexOf("memo=");
                            imemoStart += memo.length();
                            int imemoEnd = strRet.indexOf(";result=");
                            memo = strRet.substring(imemoStart, imemoEnd);

                            String resultStatus = "resultStatus=";
                            int startIndex = strRet.indexOf(resultStatus);
                            // The extra 1 skips the opening brace. In the example above, the start
                            // is 0+13+1=14 and the end is the first } in the whole string, which
                            // gives 9000. The status therefore has to come before any other
                            // closing brace.
                            startIndex += resultStatus.length() + 1;
                            int endIndex = strRet.indexOf("}");
                            resultStatus = strRet.substring(startIndex, endIndex);
                            L.i("HUCN", "resultStatus=" + resultStatus);

                            // The status starts as failure, and only the exact texts 9000 and 6001
                            // change it. Any other code, including an empty one, is reported as a
                            // failure.
                            byte status = PAY_FAIL;

                            // 检查返回字符串,
                            if (resultStatus.equals("9000")) {
                                status = PAY_TRUE;
                            }

                            if (resultStatus.equals("6001")) {
                                status = PAY_CANCEL;
                            }

                            // Braces are stripped so the memo reads as plain text. A memo of {}
                            // becomes empty, and then the failure case shows no toast.
                            memo = memo.replace("{", "");
                            memo = memo.replace("}", "");

                            switch (status) {
                                case PAY_TRUE:
                                    Toast.makeText(context, ApliayString.PAY_SUCCESS,
                                            Toast.LENGTH_SHORT).show();

                                    break;
                                case PAY_FAIL:
                                    if (!memo.equals("")) {
                                        Toast.makeText(context, memo,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case PAY_CANCEL:
                                    Toast.makeText(context, ApliayString.CANCEL_PAY,
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            // Any parsing error falls back to showing the whole returned string in
                            // an alert dialog titled HINT.
                            e.printStackTrace();
                            // 显示返回数据
                            BaseHelper.showDialog(
                                    context,
                                    ApliayString.HINT,
                                    strRet,
                                    android.R.drawable.ic_dialog_alert);
                        }

                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                // This catches what the inner catch does not, such as a ClassCastException when
                // msg.obj is not a String. Such an error is printed and the message is dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * 关闭进度显示
     */
    void closeProgress() {
        // Does nothing when no dialog is tracked. Clearing mProgress after dismiss makes a second
        // call a no-op, and errors from dismiss are printed and swallowed.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消交易的监听
     */
    public static class AlixOnCancelListener implements
            DialogInterface.OnCancelListener {
        Activity mcontext;

        /**
         * The constructor is package-private, so only code in this package can create the
         * listener.
         */
        AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Forwards the dialog's cancel to the Activity as a back-key press, passing null as
            // the KeyEvent.
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }
}
