/*
 * Shows a list of item records in a full-screen popup centred over the parent view, with a close
 * button. The constructor only stores the list, the parent and an optional title flag. The first
 * call to showWindow inflates the layout and binds the list to an ArmamentItemsAdapter, and later
 * calls show the same popup again. Because initView runs once, changing the list after that first
 * call does not rebuild the view here.
 */
package com.talralia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.adpter.ArmamentItemsAdapter;

import java.util.List;
import java.util.Map;

/**
 * 供用户查看道具记录弹出框
 */
public class PopupUserGameItems implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<Map<String, String>> userGameItemList;
	private Button closeWindow;
	private ListView userGameItemListV;
	private BaseAdapter adapter;
	private View parent;
	private TextView loadFail;
	/**
	 * Title switch: 0 when the three-argument constructor is used, which keeps the layout's own
	 * title; 1 sets the transfer-record title.
	 */
	private int flag;
	private TextView items_titles;
	/**
	 * 背包弹出框，道具记录显示
	 */
	public PopupUserGameItems(Context context, List<Map<String, String>> userGameItemList,View parent) {
		this.context = context;
		this.userGameItemList = userGameItemList;
		this.parent = parent;
	}

	/**
	 * flag为1时标题显示为物品转移记录
	 */
	public PopupUserGameItems(Context context, List<Map<String, String>> userGameItemList,View parent,int flag) {
		this.context = context;
		this.userGameItemList = userGameItemList;
		this.parent = parent;
		this.flag=flag;
	}

	public void showWindow() {
		// The view is built only when no popup exists yet, so repeated calls reuse the same
		// inflated view and adapter.
		if (popupWindow == null) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_user_game_items, null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		// Focusable lets the popup take key events such as back. A background drawable together
		// with outside-touchable lets a tap outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		this.userGameItemListV = (ListView) view.findViewById(R.id.userGameItemList);
		this.items_titles = (TextView) view.findViewById(R.id.items_titles);
		// Any value other than 1 leaves the title as the layout defines it.
		if(flag==1){
			items_titles.setText("物品转移记录");
		}
		this.closeWindow = (Button) view.findViewById(R.id.closeWindow);
		closeWindow.setOnClickListener(this);
		
		// With a null or empty list the empty-state view and no-data text are shown and the list
		// is hidden with INVISIBLE, so it still keeps its space.
		if(userGameItemList==null||userGameItemList.size()==0){
			view.findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
			view.findViewById(R.id.userGameItemList).setVisibility(View.INVISIBLE);
			this.loadFail = (TextView)view.findViewById(R.id.loadFail);
			loadFail.setText(R.string.no_data);
			 
		}
		
		// The adapter is attached in every case, including the empty one, after the list
		// visibility has been decided.
		adapter = new ArmamentItemsAdapter(context,userGameItemList);
		userGameItemListV.setAdapter(adapter);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeWindow: // 关闭
			// Dismissing only hides the popup; the field keeps it, so the next showWindow shows it
			// again without re-inflating.
			this.popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
