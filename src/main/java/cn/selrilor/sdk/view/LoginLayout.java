/*
 * Builds the account login form. The constructor inflates a portrait or landscape layout, inserts
 * account and password fields and an account drop-down into placeholder rows, and fills the form
 * from saved accounts, newest first. When no account is stored locally, a one-time server request
 * can later refill the drop-down with the returned names. User actions are forwarded to the IClick
 * host set through setClick. The field account carries the chosen account between initData,
 * saveAccount and resume.
 */
package cn.selrilor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.model.MobileInfo;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.ClipManagerUtils;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.PreferenceUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.DropView.IClickListener;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.adapter.AccountAdapter;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.domain.SDK_LoginAdv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登陆界面
 */
public class LoginLayout extends LinearLayout implements View.OnClickListener {

	//账号布局用户输入
	private HucnEditText accountView;

	//密码布局用户输入
	private HucnEditText passwordView;
	//账号下拉布局
	private DropView dropView;
	private CheckBox checkBox;
	//登陆按钮
	private Button loginBtn;
	//注册按钮
	private Button regBtn;
	//广告
	private ImageView adView;
	private Context context;
	/**
	 * Holds the last account picked from the list or stored by saveAccount; resume() writes it
	 * back into the account field. Starts empty.
	 */
	private String account = "";
	/**
	 * Host callbacks set through setClick; the login, register and forget-password clicks are
	 * dropped while it is null.
	 */
	private IClick click;

	public LoginLayout(Context context) {
		this(context, null);
	}

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is chosen once, at construction, from the orientation at that moment.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			inflate(context, RP.layout(context, "hucn_user_login"), this);
		}else {
			inflate(context, RP.layout(context, "hucn_user_login_land"), this);
		}
		// init() must run after inflate, because it finds the placeholder rows and buttons inside
		// the inflated layout.
		init();
	}
	//隐藏输入框的删除按钮
	public void hideDelBtn() {
		accountView.hideDeleteBtn();
		passwordView.hideDeleteBtn();
	}
	/**
	 * 登陆界面的点击事件监听
	 */
	public interface IClick {
		//登陆
		void login(String account, String password, String code, boolean isAutoLogin);
		//注册
		void reg();

		void settingPwd();

		void forgetPwd();

		//点击小广告后处理事件
		void clickAd(SDK_LoginAdv adv);
		//新浪登陆
		void loginBySina();
		//qq登陆
		void loginByQQ();
	}

	/**
	 * The ad image is read from the local image cache, under the file name FileNameGenerator
	 * derives from the URL. Nothing is downloaded here, so a null URL or a missing or undecodable
	 * file (decodeFile then returns null) collapses the ad view.
	 */
	private void setAdImage(String url){
		Bitmap temp = null;
		if (url != null) {
			String savePic = new FileNameGenerator().generate(url);
			String path = FileHelper.getInstance(context).getImagePath(savePic);
			try{
				temp = BitmapFactory.decodeFile(path);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(temp != null){
			final Bitmap bitmap = temp;
			adView.setImageBitmap(bitmap);
			adView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Resizing is posted to the view so getWidth() reads a width after layout. The height
			// keeps the image's aspect ratio: a 600x200 bitmap shown 300 wide gets height
			// 200*300/600 = 100. When DisplayUtils.isScreenChange returns false, the width becomes
			// the screen width minus dp2Px(10) instead.
			adView.post(new Runnable() {
				@Override
				public void run() {
					LayoutParams params = (LayoutParams)adView.getLayoutParams();
					int width = adView.getWidth();
					if(!DisplayUtils.isScreenChange(context))
						width = DisplayUtils.getScreenWH((Activity)context)[0] - DisplayUtils.dp2Px(10);
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					params.width = width;
					params.height = height;

					adView.setLayoutParams(params);
				}
			});
		}else{
			// Zero width together with GONE removes the ad from the layout, and postInvalidate
			// requests a redraw.
			adView.getLayoutParams().width = 0;
			adView.setVisibility(GONE);
			this.postInvalidate();
		}
	}

	/**
	 * 初始化广告图片
	 */
	@SuppressWarnings("deprecation")
	public void initImageView(final SDK_LoginAdv adv) {
		// With no ad, the image view is hidden and gets no click handler; otherwise the handler
		// forwards this same adv object to the host.
		if(adv != null){
			//获取到你需要显示的图片地址
			setAdImage(adv.getImage());
			//监听
			adView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(click != null){
						click.clickAd(adv);
					}
				}
			});
		} else {
			adView.setVisibility(GONE);
		}
	}

	/**
	 * Joins the service QQ and the group from the app config, each only when non-empty, with a
	 * prefix and spacing between them. With no config or neither value set, the label is hidden.
	 */
	private void initQQView() {
		String msg = "";
		AppConfig config = DataCenter.getInstance().getAppConfig();
		if (config != null) {
			if (!TextUtils.isEmpty(config.getServiceQQ())) {
				msg += "客服QQ:" + config.getServiceQQ();
			}
			if (!TextUtils.isEmpty(config.getQqGroup())) {
				msg += "          官方群:" + config.getQqGroup();
			}
		}
		TextView tView = (TextView)findViewById(RP.id(context, "hucn_qq_num_tv"));
		if (!TextUtils.isEmpty(msg)) {
			tView.setText(msg);
			final String string = msg;
			// Tapping passes the whole label text, prefixes included, to
			// ClipManagerUtils.copyFromBoard and then shows a toast.
			tView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipManagerUtils.copyFromBoard(context, string);
					ToastUtil.showMessage(context, "已成功复制");
				}
			});
		} else {
			tView.setVisibility(View.GONE);
		}
	}

	/**
	 * 方便管理员查看版本渠道
	 */
	private void initVersionView() {
		// Runs only when the lib config exists and reports admin. The label then reads
		// channelName_channelId_apk<versionCode>_sdk<sdkVersion>; otherwise the TextView keeps its
		// layout text.
		if (HUCNDataCenter.getInstance().getConfig() != null && HUCNDataCenter.getInstance().getConfig().isAdmin()) {
			TextView tv = (TextView) findViewById(RP.id(context, "hucn_version_tv"));
			MobileInfo info = HUCNSdk.getInstance().getMobileInfo();
			tv.setText(info.getChannelName() + "_" + info.getChannelId() + "_apk"
					+ info.getApkVersionCode() + "_sdk" + info.getSDKVersion());
		}
	}

	//从数据库中读取账号列表，最近的在前
	private List<User> getAccounts() {
		// Creates a new database helper on each call; the list it returns is reversed in place
		// before being handed back.
		UserInfoDatabase db = new UserInfoDatabase(context);
		List<User> list = db.getUserInfos();
		Collections.reverse(list);
		return list;
	}

	/**
	 * 第一次安装应用时从服务器获取本机曾经登录过的账号
	 */
	public void getAccountsFromWeb() {
		// FIRSTINSALL defaults to true and is cleared in onFinish, so once a request has finished,
		// later calls skip it.
		boolean isFirst = PreferenceUtils.getInstance()
				.getSettingBool("FIRSTINSALL", true);
		if (isFirst) {
			HUCNDataCenter.getInstance().startTask(((Activity)context), new LibService(),
					"getAccountsOfImei", new AjaxCallBack<Object>() {
						@Override
						public void onFinish(Object t) {
							super.onFinish(t);
							PreferenceUtils.getInstance().SetSettingBoolean(
									"FIRSTINSALL", false);
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Only a String[] result is used, checked by class name, and each name
							// becomes a User with just the account set. The drop-down is rebuilt
							// with a new adapter, and the first name is marked recommend = 1 so
							// initData ticks the auto-login box for it.
							if (t != null && t.getClass().getName().equals(String[].class.getName())) {
								String[] names = (String[]) t;
								if (names.length > 0) {
									List<User> infos = new ArrayList<User>();
									for (int i = 0; i < names.length; i++) {
										User info = new User();
										info.setAccount(names[i]);
										infos.add(info);
									}
									IClickListener listener = initDropListener();
									AccountAdapter adapter = new AccountAdapter(
											context, infos);
									adapter.setClickListener(listener);
									dropView.initData(
											findViewById(RP.id(context,
													"hucn_account_layout")), adapter,listener);
									infos.get(0).setRecommend(1);
									initData(infos.get(0));
								}
							}
						}
					}, new Object[] {}, false, false);
		}
	}
	/**
	 * The field widgets are created in code and appended to the three placeholder rows. Both
	 * inputs are capped at 15 characters, the same length setPassword cuts a stored value to.
	 */
	private void initView(){
		dropView = new DropView(context);
		accountView = new HucnEditText(context);
		passwordView = new HucnEditText(context);
		LinearLayout layout1 = (LinearLayout)findViewById(RP.id(context, "hucn_login_l1"));
		LinearLayout layout2 = (LinearLayout)findViewById(RP.id(context, "hucn_login_l2"));
		LinearLayout layout3 = (LinearLayout)findViewById(RP.id(context, "hucn_login_l3"));
		accountView.setMaxLength(15);
		passwordView.setMaxLength(15);
		accountView.setDeleteEnable(true);
		passwordView.setDeleteEnable(true);
		accountView.setHint(context.getString(RP.string(context, "hucn_account_hint")));
		passwordView.setHint(context.getString(RP.string(context, "hucn_password_hint")));
		passwordView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		layout2.addView(dropView);
		layout1.addView(accountView);
		layout3.addView(passwordView);
	}
	private void init() {
        initView();
		List<User> infos = getAccounts();
		// adView and checkBox are looked up before any initData call, because initData sets the
		// check box.
		adView = (ImageView) findViewById(RP.id(context,"hucn_ad_recommend"));
		checkBox = (CheckBox) findViewById(RP.id(context, "hucn_autologin_box"));
		// With no stored account, the server request starts here. The drop-down is still built
		// below from the empty local list, and is rebuilt if the request returns names.
		if (infos.size() == 0) {
			getAccountsFromWeb();
		}
		IClickListener listener = initDropListener();
		AccountAdapter adapter = new AccountAdapter(context, infos);
		adapter.setClickListener(listener);
		dropView.initData(
				findViewById(RP.id(context, "hucn_account_layout")), adapter,listener);
		regBtn = (Button) findViewById(RP.id(context, "hucn_user_register_btn"));
		loginBtn = (Button) findViewById(RP.id(context, "hucn_user_login_btn"));
		findViewById(RP.id(context, "tv_forget_pwd")).setOnClickListener(this);
		regBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		initQQView();
		initVersionView();
		findViewById(RP.id(context, "hucn_sina_login_tv")).setOnClickListener(this);
		findViewById(RP.id(context, "hucn_qq_login_tv")).setOnClickListener(this);
		// The newest stored account prefills the form.
		if (infos.size() > 0)
			initData(infos.get(0));
	}

	/**
	 * Handlers shared by the adapter and the drop-down. Picking an entry refills the form.
	 * Removing an entry clears both fields only when the removed account is the one currently
	 * typed. hide closes and hides the drop-down.
	 */
	private IClickListener initDropListener() {
		return new IClickListener() {
			@Override
			public void click(int postion, Object object) {
				User userInfo = (User) object;
				initData(userInfo);
			}

			@Override
			public void clean(Object object) {
				User userInfo = (User) object;
				if (accountView.getText().toString().equals(userInfo.getAccount())){
					accountView.setText("");
					passwordView.setText("");
				}
			}

			@Override
			public void hide() {
				dropView.dismiss();
				dropView.setVisibility(View.GONE);
			}
		};
	}

	private void initData(User userInfo) {
		// recommend == 1 ticks auto-login and lets a stored password fill in. The password field
		// is cleared first, so a previous account's password never stays next to a new account
		// name; the cursor is then placed after the account text.
		boolean hasAutoPass = userInfo.getRecommend() == 1;
		account = userInfo.getAccount();
		checkBox.setChecked(hasAutoPass);
		passwordView.setText("");
		accountView.setText(userInfo.getAccount());
		accountView.setSelection(account.length());
		if (hasAutoPass)
			setPassword(userInfo.getPassword());
	}

	public void setClick(IClick click) {
		this.click = click;
	}

	private void setPassword(String pass) {
		// Only a stored value longer than 15 characters fills the field: it is cut to its first 15
		// characters, then leading '0' characters are stripped. Example: if those 15 begin with
		// "000" followed by a non-zero character, 12 characters remain. Shorter or empty values
		// leave the field blank.
		if (!TextUtils.isEmpty(pass) && pass.length() > 15) {
			String password = pass.substring(0, 15);
			while (password.startsWith("0")) {
				password = password.substring(1);
			}
			passwordView.setText(password);
			passwordView.setSelection(password.length());
		}
	}

	public String getAccount() {
		return accountView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by resource name through RP at runtime, so they are compared in an
		// if/else chain; a switch needs constant case labels. Login passes the typed texts, null
		// as the code, and the auto-login box state.
		if (v.getId() == RP.id(context, "hucn_user_login_btn")) {
			if (click != null)
				click.login(accountView.getText().toString(), passwordView
						.getText().toString(), null, checkBox.isChecked());

		} else if (v.getId() == RP.id(context, "hucn_user_register_btn")) {
			if (click != null)
				click.reg();
		} else if (v.getId() == RP.id(context, "tv_forget_pwd")) {
			if (click != null)
				click.forgetPwd();
		} else if (v.getId() == RP.id(context,"hucn_sina_login_tv")) {
			this.click.loginBySina();
		} else if (v.getId() == RP.id(context,"hucn_qq_login_tv")) {
			this.click.loginByQQ();
		}
	}

	/**
	 * Counterpart of saveAccount: saveAccount stores the typed account, and resume puts it back
	 * into the field.
	 */
	public void resume() {
		accountView.setText(account);
	}

	public void saveAccount() {
		account = accountView.getText().toString();
	}
}
