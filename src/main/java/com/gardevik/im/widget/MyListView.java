/*
 * List with a pull-down header: when the first row is visible, dragging down reveals a text
 * header, and releasing after pulling far enough calls the refresh listener. Touch handling moves
 * state through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, using the header's top
 * padding to show it, and the caller must call onRefreshComplete to hide it again. Pulling is
 * active only while canDrag is true and a listener is set.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的列表：列表在顶部时下拉头部超过一定高度后松手即刷新，刷新完成后调用 onRefreshComplete
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 实际下拉距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private final TextView headView;
	private final int headHeight;
	private int state = DONE;
	private boolean canDrag = true;
	/**
	 * True once a drag start point has been recorded at the top of the list; it is cleared when
	 * the finger lifts.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * Updated by onScroll; 0 means the header row, which is item 0, is at the top.
	 */
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is 50 dp tall, for example 100 px at density 2.
		headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setHeight(headHeight);
		headView.setText("下拉刷新");
		// A negative top padding equal to the header height hides the header completely above the
		// list.
		headView.setPadding(0, -headHeight, 0, 0);
		// The header is added as not selectable, so tapping it does not count as a list item
		// click.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setDrag(boolean drag) {
		this.canDrag = drag;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canDrag && refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// If the list reaches the top during a drag, the start point is taken from this
				// move so pulling can begin mid-gesture.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (isRecored && state != REFRESHING) {
					// The finger distance is halved; at density 1, moving 130 px gives 65 ≥ 50, so
					// the state becomes RELEASE_TO_REFRESH.
					int distance = (tempY - startY) / RATIO;
					if (distance >= headHeight) {
						state = RELEASE_TO_REFRESH;
						headView.setText("松开刷新");
					} else if (distance > 0) {
						state = PULL_TO_REFRESH;
						headView.setText("下拉刷新");
					} else {
						state = DONE;
					}
					if (state != DONE) {
						setSelection(0);
						// The header shows distance pixels of itself; for example, distance 20
						// gives padding −30 when the header is 50 px.
						headView.setPadding(0, distance - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headView.setPadding(0, 0, 0, 0);
					headView.setText("正在刷新…");
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					// A pull that was not far enough collapses the header without refreshing.
					onRefreshComplete();
				}
				isRecored = false;
				break;
			}
		}
		// Events always reach ListView as well, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(event);
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setText("下拉刷新");
		headView.setPadding(0, -headHeight, 0, 0);
	}
}
