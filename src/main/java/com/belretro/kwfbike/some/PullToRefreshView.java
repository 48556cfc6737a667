/*
 * Wraps the list view that the layout puts inside it, adding a header above and a footer below.
 * dispatchTouchEvent watches each gesture before passing it on: when the finger has moved more
 * than the header's height while the list sits fully at its top (drag down) or bottom (drag up),
 * it shows the matching loading view and calls the listener once for that press. The listener
 * hides the view again with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.belretro.kwfbike.some;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.kwfbike.R;

/**
 * 下拉刷新：列表在第一行时向下拖动显示头部并回调onHeaderRefresh，在最后一行时向上拖动显示底部并回调onFooterRefresh
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);

		public void onFooterRefresh(PullToRefreshView view);
	}

	private View header = null;
	private View footer = null;
	private AbsListView listView = null;
	private OnRefreshListener onRefreshListener = null;
	/**
	 * Y of the last ACTION_DOWN, the base from which drag distance is measured.
	 */
	private float downY = 0;
	/**
	 * 每次按下只触发一次刷新
	 */
	private boolean pulled = false;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list must be the first child in the layout; it is read before the header is added at
		// index 0.
		listView = (AbsListView) getChildAt(0);
		header = View.inflate(getContext(), R.layout.header_refresh_layout, null);
		footer = View.inflate(getContext(), R.layout.footer_refresh_layout, null);
		// measure(0, 0) means unspecified in both directions, giving the header its natural height
		// for the drag threshold before any layout.
		header.measure(0, 0);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulled = false;
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE && !pulled && onRefreshListener != null) {
			float dy = ev.getY() - downY;
			int count = listView.getChildCount();
			// At top means position 0 is visible and its top is not above the padding; an empty
			// list counts as at top. With a 60 px header, a 61 px downward drag from there
			// triggers.
			if (dy > header.getMeasuredHeight() && listView.getFirstVisiblePosition() == 0
					&& (count == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop())) {
				pulled = true;
				showLoading(header, R.id.header_refresh_tv);
				onRefreshListener.onHeaderRefresh(this);
			}
			else if (-dy > header.getMeasuredHeight() && listView.getLastVisiblePosition() >= listView.getCount() - 1
					&& (count == 0 || listView.getChildAt(count - 1).getBottom() <= listView.getHeight()
							- listView.getPaddingBottom())) {
				pulled = true;
				showLoading(footer, R.id.footer_refresh_tv);
				onRefreshListener.onFooterRefresh(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showLoading(View v, int textId) {
		((TextView) v.findViewById(textId)).setText(R.string.str_loading);
		v.setVisibility(View.VISIBLE);
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(View.GONE);
	}
}
