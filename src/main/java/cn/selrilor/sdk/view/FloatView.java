/*
 * Shows a draggable floating icon in a system overlay window. A tap opens a five-button menu, and
 * after a few idle seconds the icon collapses into a small tab at the screen edge. The byte flag
 * holds the state (0 icon only, 1 left menu, 2 right menu, -1 tab). Every timed transition goes
 * through startTimer, whose single Timer posts a message code to handler, so view changes run on
 * the handler's thread. createFloatView builds and attaches the views, and menu taps go to the
 * IClickMenu from setClickListener.
 */
package cn.selrilor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.ser.HUCNMonitor;
import cn.selrilor.applib.utils.DateUtils;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.RP;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating icon with a five-button menu. Without touch it shrinks to a small tab at the screen
 * edge. There is one instance per process, guarded by getInstance.
 */
public class FloatView implements View.OnClickListener {

	private WindowManager wManager;
	private RelativeLayout smallIconLayout;
	private WindowManager.LayoutParams smallIconParams;
	private ImageView smallIcon;
	private RelativeLayout iconLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private ImageView icon;
	private WindowManager.LayoutParams iconParams;
	/**
	 * Holds at most one pending task: startTimer cancels the previous timer first, so a newly
	 * scheduled transition replaces any earlier one.
	 */
	private volatile Timer timer;
	private int iconHeight;
	private float halfScreenWidth;// 屏幕宽度的一半
	private float mTouchX;
	private float mTouchY;
	private static FloatView instance;
	private byte flag; // 1是左菜单，2是右菜单，0没菜单，-1缩成侧边小图标
	private boolean viewAdded = false;
	private IClickMenu click;
	private final int delayTime = 3000;
	private Context context;

	/**
	 * Only the edge tab is built here; the icon and menus are inflated on the first
	 * createFloatView. The HUCNMonitor listener is registered once, when the single instance is
	 * made.
	 */
	private FloatView(Context context) {
		initConnectionListener();
		this.smallIcon = new ImageView(context);
		this.smallIconLayout = new RelativeLayout(context);
		initSmallLayout(context);
		initSmallIconOnClickListener();
	}

	public void setClickListener(IClickMenu clickMenu) {
		this.click = clickMenu;
	}

	/**
	 * The tab is built with the application context, and every call sets context to it, which all
	 * later lookups use.
	 */
	public static FloatView getInstance(Context context) {
		synchronized (FloatView.class) {
			if (instance == null) {
				instance = new FloatView(context.getApplicationContext());
			}
			instance.context = context.getApplicationContext();
			return instance;
		}
	}

	/**
	 * Detaches the open menu (chosen by flag), the tab if attached, then the icon. flag is left
	 * unchanged, and nothing happens when viewAdded is false.
	 */
	public void removeView() {
		Log.d("HUCN",">>>remove float menu view");
		if (viewAdded) {
			if (flag == 1) {
				wManager.removeView(leftLayout);
			} else if (flag == 2) {
				wManager.removeView(rightLayout);
			}
			if (smallIconLayout.getParent() != null) {
				wManager.removeView(smallIconLayout);
			}
			wManager.removeView(iconLayout);
			viewAdded = false;
		}
	}

	/**
	 * Built during field initialisation with no Looper argument, so it binds to the thread that
	 * first calls getInstance, which must have a Looper. Timer threads only send codes here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) { // 重现
				resume();
			} else if (msg.what == 1) { // 更新
				refresh(true);
			} else if (msg.what == 2) { // 缩成小图标
				sleep();
			} else if (msg.what == 3) { // 隐藏菜单
				hideMenu();
			}
		};
	};

	/**
	 * Stacks a 10dp badge dot over the tab image, giving it view id 1 so that hideFlagView and
	 * initFlagView can find it. The dot starts hidden.
	 */
	private void initSmallLayout(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		int size = DisplayUtils.dp2Px(10);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(size, size);
		ImageView flagView = new ImageView(context);
		flagView.setId(1);
		p1.leftMargin = DisplayUtils.dp2Px(8);
		p1.topMargin = DisplayUtils.dp2Px(6);

		flagView.setBackgroundResource(RP.drawable(context,
				"hucn_count_tip"));
		flagView.setVisibility(View.GONE);
		smallIconLayout.addView(smallIcon, params);
		smallIconLayout.addView(flagView, p1);
	}

	/**
	 * Needs iconHeight, so it must run after initView. Both windows are non-focusable overlays
	 * that watch outside touches. The icon starts at the left edge, 30dp above mid-height.
	 */
	private void initLayoutParams() {
		wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		iconParams = new WindowManager.LayoutParams(iconHeight, iconHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		iconParams.gravity = Gravity.LEFT | Gravity.TOP;
		iconParams.x = 0;
		iconParams.y = context.getResources().getDisplayMetrics().heightPixels / 2
				- DisplayUtils.dp2Px(30);

		int smallWidth = DisplayUtils.dp2Px(25);
		int smallHeight = DisplayUtils.dp2Px(45);
		smallIconParams = new WindowManager.LayoutParams(smallWidth,
				smallHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		smallIconParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	private void initView() {
		iconHeight = (int) context.getResources().getDimension(
				RP.dimen(context, "hucn_float_view_size"));
		// The integer division happens first: a width of 1081 gives 540, so edge positions of
		// twice this value come to 1080.
		halfScreenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;

		leftLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_float_left_view"), null);
		rightLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_float_right_view"), null);

		// LEFT MENU
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn1"))
				.setOnClickListener(this);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn2"))
				.setOnClickListener(this);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn3"))
				.setOnClickListener(this);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn4"))
				.setOnClickListener(this);
		leftLayout.findViewById(RP.id(context, "hucn_left_menu_btn5"))
				.setOnClickListener(this);
		// RIGHT MENU
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn1"))
				.setOnClickListener(this);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn2"))
				.setOnClickListener(this);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn3"))
				.setOnClickListener(this);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn4"))
				.setOnClickListener(this);
		rightLayout.findViewById(RP.id(context, "hucn_right_menu_btn5"))
				.setOnClickListener(this);

		iconLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_float_icon"), null);
		iconLayout.setOnTouchListener(new TouchListener());
		icon = (ImageView) iconLayout.findViewById(RP.id(context,
				"hucn_float_icon"));
	}

	/**
	 * Acts only while a menu is open. It schedules message 0 in 3s, whose resume later schedules
	 * sleep, so the icon collapses again after the menu closes.
	 */
	private void hideMenu() {
		if (flag > 0) {
			startTimer(0, delayTime);
			if (flag == 1) {
				if (leftLayout.getParent() != null) {
					wManager.removeView(leftLayout);
				}
			} else if (flag == 2) {
				if (rightLayout.getParent() != null) {
					wManager.removeView(rightLayout);
				}
			}
			flag = 0;
		}
	}

	/**
	 * Acts only from state 0. It cancels the pending sleep, opens the menu and schedules message 3
	 * to close it after 5s.
	 */
	private void showMenu() {
		if (flag == 0) {
			stopTimer();
			// The menu opens toward the screen centre: an icon at x 0 on a 1080px screen gets the
			// right-hand menu, flag 2.
			if (iconParams.x < halfScreenWidth) {
				addRightMenu();
			} else {
				addLeftMenu();
			}
			chooseServiceBg();
			icon.setBackgroundResource(RP.drawable(context,
					"hucn_ican_click"));
			startTimer(3, 5000);// 到时自动隐藏菜单
		}
	}

	private void addRightMenu() {
		flag = 2;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, iconHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = iconHeight;
		params.y = iconParams.y;
		wManager.addView(rightLayout, params);
	}

	private void addLeftMenu() {
		flag = 1;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, iconHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		// With gravity RIGHT, x counts from the right edge, so the menu ends one icon width before
		// it, beside a right-snapped icon.
		params.x = iconHeight;
		params.y = iconParams.y;
		wManager.addView(leftLayout, params);
	}

	/**
	 * While asleep with no tab attached (e.g. after removeView) there is nothing to bring back, so
	 * state is left as is. Otherwise the icon returns in state 0 and sleep is scheduled.
	 */
	private void resume() {
		if (flag == -1 && smallIconLayout.getParent() == null) {
			return;
		}
		flag = 0;
		if (smallIconLayout.getParent() != null) {
			wManager.removeView(smallIconLayout);
		}
		iconLayout.setVisibility(View.VISIBLE);
		icon.setBackgroundResource(RP.drawable(context,
				"hucn_ican_default"));
		startTimer(2, delayTime);
	}

	/**
	 * Skipped when the config hides the icon or the views are attached. The first call builds
	 * views, then params; later calls reuse them via resume. The attach is posted as message 1 to
	 * the handler.
	 */
	public void createFloatView() {
		if(!HUCNDataCenter.getInstance().getConfig().isHideIcon()){
			Log.d("HUCN",">>>create float menu view  "+viewAdded);
			if (viewAdded == false) {
				if (iconLayout == null) {
					initView();
					initLayoutParams();
				} else {
					resume();
				}
				handler.sendEmptyMessage(1);
			}
		}
	}

	
	/**
	 * x and y are the finger's offset inside the icon, so the window follows the finger with that
	 * offset kept; e.g. raw 300 with offset 20 gives x 280. The visible frame's top is taken as
	 * the status bar height.
	 */
	private void refreshView(float x, float y) {
		View rootView = iconLayout.getRootView();
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int statusBarHeight = r.top;
		iconParams.x = (int) (mTouchX - x);
		iconParams.y = (int) (mTouchY - statusBarHeight - y);
		refresh(false);
	}

	
	/**
	 * Adds the icon on first use and updates it afterwards. If the icon was GONE (asleep), the tab
	 * is re-added 10dp below the icon's top.
	 */
	private void refresh(boolean delay) {
		if (viewAdded) {
			wManager.updateViewLayout(iconLayout, iconParams);
		} else {
			wManager.addView(iconLayout, iconParams);
			if (iconLayout.getVisibility() == View.GONE) {
				smallIconParams.y = iconParams.y + DisplayUtils.dp2Px(10);
				wManager.addView(smallIconLayout, smallIconParams);
			}
			viewAdded = true;
		}
		if (delay) {
			startTimer(2, delayTime);
		}
	}

	/**
	 * Each call uses a fresh Timer, because a cancelled Timer cannot schedule again; the task
	 * sends what once after delay ms.
	 */
	private void startTimer(final int what, int delay) {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(what);
			}
		};
		stopTimer();
		timer = new Timer();
		timer.schedule(timerTask, delay);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Snaps to the nearer side: on a 1080px screen, release at 600 gives x 1080 and at 400 gives x
	 * 0. The badges then follow.
	 */
	private void stopRefresh(float x) {
		if (x < halfScreenWidth) {
			iconParams.x = 0;
		} else {
			iconParams.x = (int) (halfScreenWidth * 2);
		}

		refresh(false);
		refreshFlagView(x);
	}

	public boolean isAttach() {
		return viewAdded;
	}

	/**
	 * Each action matches either menu's button id, and click must already be set. The message
	 * button also clears every badge, and the menu closes after any click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(context, "hucn_left_menu_btn1")
				|| v.getId() == RP.id(context, "hucn_right_menu_btn1")) { // gift
			click.go2Gift();
		} else if (v.getId() == RP.id(context, "hucn_left_menu_btn2")
				|| v.getId() == RP.id(context, "hucn_right_menu_btn2")) { // account
			click.go2Account();
		} else if (v.getId() == RP.id(context, "hucn_left_menu_btn3")
				|| v.getId() == RP.id(context, "hucn_right_menu_btn3")) { // customer service
			click.go2CustomerService();
		} else if (v.getId() == RP.id(context, "hucn_left_menu_btn4")
				|| v.getId() == RP.id(context, "hucn_right_menu_btn4")) { // message
			hideFlagView();
			click.go2Message();
		} else if (v.getId() == RP.id(context, "hucn_left_menu_btn5")
				|| v.getId() == RP.id(context, "hucn_right_menu_btn5")) { // bbs
			click.go2BBS();
		}
		hideMenu();
	}

	public interface IClickMenu {
		public void go2Gift();

		public void go2Account();

		public void go2CustomerService();

		public void go2Message();

		public void go2BBS();
	}

	/**
	 * The state goes to 0 first because showMenu acts only from 0, so a tap on the tab leads
	 * straight to an open menu.
	 */
	private void initSmallIconOnClickListener() {
		smallIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 0;
				if (smallIconLayout.getLayoutParams() != null) {
					wManager.removeView(smallIconLayout);
				}
				iconLayout.setVisibility(View.VISIBLE);
				showMenu();
			}
		});
	}

	/**
	 * Acts only from state 0, so an open menu blocks it. The tab takes the icon's side and
	 * matching image, and is attached only when the icon is. The state becomes -1 even when
	 * nothing is attached.
	 */
	private void sleep() {
		if (flag == 0) {
			iconLayout.setVisibility(View.GONE);
			if (iconParams.x < halfScreenWidth) {
				smallIconParams.x = 0;
				smallIcon.setBackgroundResource(RP.drawable(context,
						"hucn_left_icon"));
			} else {
				smallIconParams.x = (int) (halfScreenWidth * 2);
				smallIcon.setBackgroundResource(RP.drawable(context,
						"hucn_right_icon"));
			}
			if (viewAdded) {
				smallIconParams.y = iconParams.y + DisplayUtils.dp2Px(10);
				wManager.addView(smallIconLayout, smallIconParams);
			}
			flag = -1;
		}
	}

	public void hideFlagView() {
		if(iconLayout != null){
			iconLayout.findViewById(RP.id(context, "hucn_float_left_flag_ic"))
					.setVisibility(View.GONE);
			iconLayout.findViewById(RP.id(context, "hucn_float_right_flag_ic"))
					.setVisibility(View.GONE);
		}
		if(leftLayout != null){
			leftLayout.findViewById(RP.id(context, "hucn_left_menu_flag"))
					.setVisibility(View.GONE);
		}
		if(rightLayout != null){
			rightLayout.findViewById(RP.id(context, "hucn_right_menu_flag"))
					.setVisibility(View.GONE);
		}
		if(smallIconLayout != null){
			smallIconLayout.findViewById(1).setVisibility(View.GONE);
		}
	}

	/**
	 * iconParams is null until createFloatView runs, so earlier events are dropped. Of the icon's
	 * badges, only the one facing its side is shown.
	 */
	private void initFlagView() {
		if (iconParams != null) {
			if (iconParams.x < halfScreenWidth) {
				iconLayout.findViewById(RP.id(context, "hucn_float_left_flag_ic"))
						.setVisibility(View.VISIBLE);
			} else {
				iconLayout.findViewById(RP.id(context, "hucn_float_right_flag_ic"))
						.setVisibility(View.VISIBLE);
			}
			leftLayout.findViewById(RP.id(context, "hucn_left_menu_flag"))
					.setVisibility(View.VISIBLE);
			rightLayout.findViewById(RP.id(context, "hucn_right_menu_flag"))
					.setVisibility(View.VISIBLE);
			smallIconLayout.findViewById(1).setVisibility(View.VISIBLE);
		}
	}

	public void refreshFlagView(float x) {
		// Only moves a badge that is already visible, so it never turns badges on.
		if (iconLayout.findViewById(
				RP.id(context, "hucn_float_left_flag_ic"))
				.getVisibility() == View.VISIBLE
				|| iconLayout.findViewById(
						RP.id(context, "hucn_float_right_flag_ic"))
						.getVisibility() == View.VISIBLE) {
			if (x < halfScreenWidth) {
				iconLayout.findViewById(
						RP.id(context, "hucn_float_left_flag_ic"))
						.setVisibility(View.VISIBLE);
				iconLayout.findViewById(RP.id(context,
						"hucn_float_right_flag_ic")).setVisibility(View.GONE);
			} else {
				iconLayout.findViewById(
						RP.id(context, "hucn_float_left_flag_ic"))
						.setVisibility(View.GONE);
				iconLayout.findViewById(
						RP.id(context, "hucn_float_right_flag_ic"))
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 *按当前时间动态改变customer service的背景
	 */
	private void chooseServiceBg() {
		int rid = RP.drawable(context,
				"hucn_service_click");
		TextView leftMenu = (TextView) leftLayout
				.findViewById(RP.id(context, "hucn_left_menu_btn3"));
		TextView rightMenu = (TextView) rightLayout
				.findViewById(RP.id(context, "hucn_right_menu_btn3"));

		// Days 0 and 6 from DateUtils use the 18,20 bound, and other days use 21,20.
		// hucn_btn_service is set only when both checks pass; otherwise hucn_service_click stays.
		int week = DateUtils
				.getWeekOfDate(new Date(System.currentTimeMillis()));
		if (week == 0 || week == 6) {
			if (DateUtils.beforeTime(18, 20)
					&& DateUtils.afterTime(9, 40)) {
				rid = RP.drawable(context, "hucn_btn_service");
			}
		} else {
			if (DateUtils.beforeTime(21, 20)
					&& DateUtils.afterTime(9, 40)) {
				rid = RP.drawable(context, "hucn_btn_service");
			}
		}
		leftMenu.setCompoundDrawablesWithIntrinsicBounds(0, rid, 0, 0);
		rightMenu.setCompoundDrawablesWithIntrinsicBounds(0, rid, 0, 0);
	}
	
	private void initConnectionListener(){
		HUCNMonitor.getInstance().addConnectedListener("float", new HUCNMonitor.IConnectListener() {
			
			@Override
			public void accept(int count) {
				initFlagView();	
			}
		});
		
	}

	@SuppressLint("ClickableViewAccessibility")
	private class TouchListener implements View.OnTouchListener {
		private float mStartX;
		private float mStartY;
		private float x;
		private float y;
		private boolean isShow = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mTouchX = event.getRawX();
			mTouchY = event.getRawY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				mStartX = mTouchX;
				mStartY = mTouchY;
				x = event.getX();
				y = event.getY();
				if (flag == -1) {
					resume();
				}
				// If a menu was open, this touch only closes it, and isShow stops the release from
				// reopening it. stopTimer runs after hideMenu so that its scheduled resume is
				// cancelled.
				if (flag != 0) {
					isShow = true;
					hideMenu();
				} else
					isShow = false;
				stopTimer();
				break;
			case MotionEvent.ACTION_MOVE: // 移动
				refreshView(x, y);
				break;
			// On release, resume is scheduled in 3s before the icon snaps to an edge.
			case MotionEvent.ACTION_UP: // 抬起
				startTimer(0, delayTime);
				stopRefresh(event.getRawX());
				// Under 10px of movement on both axes counts as a tap; showMenu then cancels the
				// timer just set.
				if (Math.abs(event.getRawX() - mStartX) < 10
						&& Math.abs(event.getRawY() - mStartY) < 10) {
					if (flag == 0 && !isShow) {
						showMenu();
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				hideMenu();
				break;
			}
			return true;
		}
	}
}
