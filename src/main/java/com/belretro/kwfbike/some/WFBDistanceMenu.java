/*
 * Shows a popup list where each row displays the "dis_name" value of one map in list. The
 * constructor inflates the popup view, binds an adapter over list and builds a focusable
 * wrap-content PopupWindow; prepare can swap it for a fixed-size one over the same view. Tapping a
 * row reports its position to the listener and then dismisses the popup.
 */
package com.belretro.kwfbike.some;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;

import java.util.HashMap;

public class WFBDistanceMenu
{	
	public static final int MENU_COLLECTIONS = 0;
	public static final int MENU_SETTING = 1;
	public static final int MENU_EXIT = 2;
	
	private Context myContext = null;

	private PopupWindow pop = null;
	
	private OnMenuItmSelectListener onMenuSelectListener = null;
	
	private View 				backView 	= null;
	public interface OnMenuItmSelectListener
	{
		public void onSelect(int position);
	}
	
	/**
	 * Starts empty, so the menu shows no rows until setList is called. The adapter reads this
	 * field on every call, so a replaced list takes effect after notifyDataSetChanged.
	 */
	private SafeList<HashMap<String,Object>>		list = new SafeList<HashMap<String,Object>>();
	
	private BaseAdapter		myAdapter	 	= new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the list offers one. The cast requires each dis_name
			// value to be a String.
			if(convertView==null)
				convertView = View.inflate(myContext, R.layout.distance_menu_item, null);
			
			((TextView)convertView.findViewById(R.id.distance_menu_item_tv)).setText((String) list.get(position).get("dis_name"));

			return convertView;
		}
	};
	
	public WFBDistanceMenu(Context context,OnMenuItmSelectListener listener)
	{
		super();
		this.myContext = context;
		this.onMenuSelectListener = listener;
		
		init();
	}
	
	public void setList(SafeList<HashMap<String, Object>> list)
	{
		this.list = list;
		myAdapter.notifyDataSetChanged();
	}
	
	private void init()
	{
		backView 			= View.inflate(myContext, R.layout.distance_pop_menu_layout, null);
		ListView listView 	= (ListView) backView.findViewById(R.id.pop_menu_lv);
		listView.setAdapter(myAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(onMenuSelectListener!=null)
					onMenuSelectListener.onSelect(position);
				
				dismiss();
			}
		});
		
		// The trailing true makes this popup focusable, unlike the one prepare builds.
		pop = new PopupWindow(backView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}
	
	/**Prepare the scaffolding poll-up pop-up menu
	 * @param w		完整的宽度
	 * @param h		完整的高度
	 */
	public void prepare(int w,int h)
	{
		// Replaces the popup built in init with a fixed-size one over the same view. If the old
		// popup is showing, it stays up, because later dismiss calls reach only the new one.
		pop = new PopupWindow(backView, w, h);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
	}
	
	/**Show the menu below the specified view with the default width and height
	 * @param parent
	 */
	public void show(View parent)
	{
		pop.showAsDropDown(parent);
	}
	
	/**Show the menu below the specified view with the specified height and width.
	 * @param parent
	 * @param w
	 * @param h
	 */
	public void show(View parent,int w,int h)
	{
		pop.setWidth(w);
		pop.setHeight(h);
		pop.showAsDropDown(parent);
	}
	
	/**显示弹出窗口
	 * @param parent
	 */
	public void showUp(View parent,int w,int h,int gravity)
	{
		pop.setWidth(w);
		pop.setHeight(h);
		// The offsets are the parent's left and top within its own parent, applied relative to the
		// given gravity.
		pop.showAtLocation(parent, gravity, parent.getLeft(), parent.getTop());
	}
	
	public boolean isShow()
	{
		return pop.isShowing();
	}
	
	public void dismiss()
	{
		pop.dismiss();
	}
	
	public Context getMyContext()
	{
		return myContext;
	}
	public void setMyContext(Context myContext)
	{
		this.myContext = myContext;
	}
}
