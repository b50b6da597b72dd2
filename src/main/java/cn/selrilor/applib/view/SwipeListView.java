/*
 * Lets a list row be swiped sideways. Once a move is mostly horizontal and past the touch slop,
 * the list gets one synthetic cancel, which drops its press highlight and pending item click.
 * After that, ListView sees no more events of that gesture until up or cancel.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 支持左右滑动（显示删除按钮）的ListView：横向滑动时取消列表自身的按下/点击处理，
 * 滑动手势仍交给setOnTouchListener的监听。
 */
public class SwipeListView extends ListView {

	/**
	 * How far a finger may move, in pixels scaled for the screen density, before it counts as a
	 * drag.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * True from the moment a horizontal swipe is recognised until that gesture's up or cancel.
	 */
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Each new gesture starts out as a possible tap or vertical scroll.
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				// The move must beat both the slop and the vertical distance. With a slop of 16,
				// dx 20 and dy 5 becomes a swipe, while dx 20 and dy 25 stays a vertical scroll.
				if (dx > touchSlop && dx > dy) {
					// 横向滑动：取消按下状态和即将触发的item点击
					swiping = true;
					// The cancel is a copy of the current event, so its time and position are
					// valid; the copy is recycled right after the list handles it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			break;
		default:
			break;
		}
		if (swiping) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				swiping = false;
			}
			// Swipe events are consumed here and never reach ListView, so it cannot scroll or
			// click; the flag clears on up or cancel for the next gesture.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
