/*
 * Builds a popup menu from pop_menu_layout and turns clicks on its three buttons into onSelect
 * calls carrying MENU_COLLECTIONS, MENU_SETTING or MENU_EXIT. The constructor inflates the view
 * and creates a wrap-content popup. prepare may later swap in a fixed-size popup around the same
 * view. show and dismiss act on whichever popup was built last. Clicks reach onClick because this
 * object is set as each button's listener.
 */
package com.belretro.kwfbike.some;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belretro.kwfbike.R;

/**
 * 全局的菜单。这是依赖于回调的菜单UI。
 */
public class WFBMenu implements View.OnClickListener {

	private Context myContext = null;
	private PopupWindow pop = null;
	private OnMenuItmSelectListener onMenuSelectListener = null;
	private View backView = null;

	public static final int MENU_COLLECTIONS = 0;
	public static final int MENU_SETTING = 1;
	public static final int MENU_EXIT = 2;

	/**
	 * 菜单被选中时调用的回调。参数 0=我的收藏；1=系统设置；2=退出系统；
	 */
	public static interface OnMenuItmSelectListener {
		public abstract void onSelect(int index);
	}

	public WFBMenu(Context c, OnMenuItmSelectListener l) {
		super();
		this.myContext = c;
		this.onMenuSelectListener = l;
		init();
	}

	/**
	 * 初始化菜单UI
	 */
	private void init() {

		backView = View.inflate(myContext, R.layout.pop_menu_layout, null);

		backView.findViewById(R.id.wfb_menu_bt_collections).setOnClickListener(
				WFBMenu.this);
		backView.findViewById(R.id.wfb_menu_bt_setting).setOnClickListener(
				WFBMenu.this);
		backView.findViewById(R.id.wfb_menu_bt_exit).setOnClickListener(
				WFBMenu.this);
		
		// true makes the popup focusable, so it takes key and touch input first.
		pop = new PopupWindow(backView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background together with outside touchable lets a touch outside the window dismiss the
		// popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}

	public void prepare(int w, int h) {

		// Replaces the popup built in init with one of size w by h; show and dismiss then act on
		// this new popup.
		pop = new PopupWindow(backView, w, h);
		// Unlike the popup from init, this one is built without the focusable flag, so the
		// background and touch settings are set again on the new window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}

	/**
	 * 显示菜单
	 * 
	 * @param onTopMenu
	 */
	public void show(View onTopMenu) {
		// Anchors the popup just below the given view, aligned to its left edge.
		pop.showAsDropDown(onTopMenu);
	}

	/**
	 * 关闭菜单
	 */
	public void dismiss() {
		pop.dismiss();
	}

	public Context getMyContext() {
		return myContext;
	}

	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through with no callback, and a null listener turns every click
		// into a no-op.
		switch (v.getId()) {
		case R.id.wfb_menu_bt_collections:
			if (onMenuSelectListener != null) {
				onMenuSelectListener.onSelect(MENU_COLLECTIONS);
			}
			break;
		case R.id.wfb_menu_bt_setting:
			if (onMenuSelectListener != null) {
				onMenuSelectListener.onSelect(MENU_SETTING);
			}
			break;
		case R.id.wfb_menu_bt_exit:
			if (onMenuSelectListener != null) {
				onMenuSelectListener.onSelect(MENU_EXIT);
			}
			break;
		}
	}

}
