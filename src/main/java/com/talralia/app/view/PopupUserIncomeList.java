/*
 * Shows the user's income and expense records in a full-screen popup centred over the parent view.
 * The constructor stores the list and parent. The first showWindow inflates the layout and
 * attaches a UserMoneyIncomeAdapter over that list, and later calls reshow the same popup. The
 * list is bound once, when the view is first built.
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

import com.talralia.app.activity.R;
import com.talralia.app.adpter.UserMoneyIncomeAdapter;

import java.util.List;
import java.util.Map;

/**
 * 供用户查看收支明细弹出框
 */
public class PopupUserIncomeList implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<Map<String, String>> userFinanceList;
	private Button closeWindow;
	private ListView user_finance_list;
	private BaseAdapter adapter;
	private View parent;
	
	public PopupUserIncomeList(Context context, List<Map<String, String>> userFinanceList,View parent) {
		this.context = context;
		this.userFinanceList = userFinanceList;
		this.parent = parent;
	}

	public void showWindow() {
		// Lazy creation: only the first call inflates and binds, and later calls skip straight to
		// showing.
		if (popupWindow == null) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_user_money_income, null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		this.user_finance_list = (ListView) view.findViewById(R.id.user_finance_list);
		// No empty-list check is made here; whatever the list holds is handed to the adapter as
		// is.
		adapter = new UserMoneyIncomeAdapter(context,userFinanceList);
		user_finance_list.setAdapter(adapter);
		this.closeWindow = (Button) view.findViewById(R.id.closeWindow);
		closeWindow.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeWindow: // 关闭
			// The popup is hidden but kept, so a later showWindow reuses it unchanged.
			this.popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

}
