/*
 * A vertical LinearLayout that places an inflated header above its content and hides it with a
 * negative top margin equal to the header's height. onInterceptTouchEvent takes a downward drag
 * only while the content is at its top. onTouchEvent then shifts the margin by half the finger
 * travel and switches between the pull and release states. Releasing with the header fully shown
 * enters refreshing and calls the listener, and onHeaderRefreshComplete hides and remeasures the
 * header.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.applib.utils.DateUtils;
import cn.selrilor.applib.utils.RP;

/**
 * 下拉刷新容器：包住一个ScrollView或列表，内容在顶部时下拉露出头部（hucn_refresh_header），
 * 松开后进入刷新并回调OnHeaderRefreshListener，onHeaderRefreshComplete()后收起。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header states; headerState holds exactly one of these at any time.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View headerView;
	private int headerHeight;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdatedAt;

	private ScrollView scrollView;
	private AdapterView<?> adapterView;

	/**
	 * Minimum downward travel in pixels before a drag is taken from the content, so taps and small
	 * jitter still reach the child.
	 */
	private int touchSlop;
	/**
	 * Raw screen Y of the last handled event; raw coordinates are unaffected while the header
	 * margin shifts the layout.
	 */
	private int lastY;
	private int headerState = PULL_TO_REFRESH;
	private boolean pullRefreshEnable = true;
	/**
	 * When true, completion keeps the spinner visible and skips showing the update time.
	 */
	private boolean onlyProgress;
	private OnHeaderRefreshListener headerRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated without attaching, so it is added explicitly at index 0 and then given
		// LinearLayout params by measureHeader.
		headerView = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_refresh_header"), this, false);
		headerProgress = (ProgressBar) headerView.findViewById(RP.id(context, "pull_to_refresh_progress"));
		headerText = (TextView) headerView.findViewById(RP.id(context, "pull_to_refresh_text"));
		headerUpdatedAt = (TextView) headerView.findViewById(RP.id(context, "pull_to_refresh_updated_at"));
		setVisible(headerProgress, false);
		setText(headerText, "下拉刷新");
		setVisible(headerUpdatedAt, false);
		// Index 0 keeps the header above the children that are later inflated from XML.
		addView(headerView, 0);
		measureHeader();
	}

	/**
	 * 量出头部高度，并把头部用负的上边距藏在顶部之外
	 */
	private void measureHeader() {
		// Unspecified specs measure the header at its natural size, independent of this view's
		// size.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// During a refresh the header stays fully shown; otherwise it is fully hidden, so a 60 px
		// header gets topMargin -60.
		params.topMargin = headerState == REFRESHING ? 0 : -headerHeight;
		headerView.setLayoutParams(params);
	}

	@Override
	protected void onFinishInflate() {
		// Only direct children are searched; if no ScrollView or AdapterView is found, canPullDown
		// returns false and pulling is disabled.
		super.onFinishInflate();
		// 第一个ScrollView或列表子视图即为内容
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
				break;
			} else if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past touchSlop while canPullDown holds is intercepted;
			// resetting lastY makes onTouchEvent measure from this point.
			if (y - lastY > touchSlop && canPullDown()) {
				lastY = y;
				return true;
			}
			break;
		default:
			break;
		}
		// Returning false leaves taps and upward scrolls to the child.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			// Consuming DOWN keeps MOVE and UP events coming here when no child takes the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (headerState != REFRESHING) {
				// Drags during a refresh are ignored, but lastY still updates so the next delta
				// stays correct.
				pullHeader(y - lastY);
			}
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (headerState != REFRESHING) {
				// A margin of 0 or more means the header was pulled fully out; anything less snaps
				// it back to hidden.
				if (getHeaderTopMargin() >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}

	/**
	 * 可以下拉：已开启、不在刷新中，且内容滚到了顶部
	 */
	private boolean canPullDown() {
		if (!pullRefreshEnable || headerState == REFRESHING) {
			return false;
		}
		if (scrollView != null) {
			return scrollView.getScrollY() == 0;
		}
		if (adapterView != null) {
			View first = adapterView.getChildAt(0);
			// An empty list counts as being at the top; otherwise the first item must be position
			// 0 and not scrolled above the top padding.
			return first == null
					|| (adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop());
		}
		return false;
	}

	/**
	 * 按手指移动的一半移动头部，露出全部时提示松开
	 */
	private void pullHeader(int deltaY) {
		// Halving adds resistance: for a 60 px header starting at -60, it takes 120 px of finger
		// travel to reach 0, and integer division makes a 1 px move do nothing. There is only a
		// lower clamp, so the header can be pulled past 0.
		int top = getHeaderTopMargin() + deltaY / 2;
		if (top < -headerHeight) {
			top = -headerHeight;
		}
		setHeaderTopMargin(top);
		// The text changes only when the margin crosses 0, not on every move.
		if (top >= 0 && headerState != RELEASE_TO_REFRESH) {
			setText(headerText, "松开刷新");
			headerState = RELEASE_TO_REFRESH;
		} else if (top < 0 && headerState != PULL_TO_REFRESH) {
			setText(headerText, "下拉刷新");
			headerState = PULL_TO_REFRESH;
		}
	}

	private void headerRefreshing() {
		// The state is set first, so new pulls are already rejected by the time the listener runs.
		headerState = REFRESHING;
		setHeaderTopMargin(0);
		setVisible(headerProgress, true);
		setText(headerText, "正在刷新...");
		if (headerRefreshListener != null) {
			// The listener runs synchronously on the thread handling touch, and the header stays
			// open until onHeaderRefreshComplete is called.
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		headerState = PULL_TO_REFRESH;
		setHeaderTopMargin(-headerHeight);
		// In progress-only mode the spinner stays visible even while the header is hidden.
		setVisible(headerProgress, onlyProgress);
		setText(headerText, "下拉刷新");
		if (!onlyProgress) {
			setText(headerUpdatedAt, "最近更新：" + DateUtils.getTime(System.currentTimeMillis()));
			setVisible(headerUpdatedAt, true);
			// Remeasures because the newly shown update time makes the header taller; the state is
			// already PULL_TO_REFRESH, so the new height is fully hidden.
			measureHeader();
		}
	}

	/**
	 * 头部只显示进度圈，不显示文字和更新时间
	 */
	public void onlyShowProgress() {
		onlyProgress = true;
		setVisible(headerText, false);
		setVisible(headerUpdatedAt, false);
		setVisible(headerProgress, true);
		// Hiding the texts shrinks the header, so it is remeasured; the margin becomes 0 during a
		// refresh and minus the new height otherwise.
		measureHeader();
	}

	/**
	 * 是否允许下拉刷新（如没有更早的数据时关闭）
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Disabling blocks only new pulls through canPullDown; a refresh already running
		// continues.
		pullRefreshEnable = enable;
	}

	/**
	 * 本控件没有上拉加载的底部，上拉不做处理，调用方只会关闭它
	 */
	public void setPullLoadEnable(boolean enable) {
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	private int getHeaderTopMargin() {
		// The cast holds because measureHeader gave the header LinearLayout.LayoutParams.
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, so the margin change becomes visible.
		headerView.setLayoutParams(params);
	}

	/**
	 * Tolerates null because findViewById returns null when an id is missing from the header
	 * layout.
	 */
	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
