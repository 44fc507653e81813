package com.talralia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.adpter.ArmamentItemsAdapter;

import java.util.List;
import java.util.Map;

/**
 * 军备争夺奖励道具弹出框: a round's prize items, and its winner once there is one (awardUsername is
 * null while the round is open).
 */
public class PopupArmamentAwardItems implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<Map<String, String>> armamentItemList;
	private View parent;
	private String awardUsername;

	public PopupArmamentAwardItems(Context context, List<Map<String, String>> armamentItemList, View parent,
			String awardUsername) {
		this.context = context;
		this.armamentItemList = armamentItemList;
		this.parent = parent;
		this.awardUsername = awardUsername;
	}

	public void showWindow() {
		// Built once, so the winner and items are those passed to the constructor.
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.popup_armament_award_items, null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		TextView winner = (TextView) view.findViewById(R.id.award_username);
		// Null or empty hides the winner line entirely.
		if (awardUsername == null || "".equals(awardUsername)) {
			winner.setVisibility(View.GONE);
		} else {
			winner.setText("获胜者: " + awardUsername);
		}
		// A null or empty list shows the no-records view above the list, which stays visible.
		if (armamentItemList == null || armamentItemList.size() == 0) {
			view.findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.loadFail)).setText(R.string.no_data);
		}
		((ListView) view.findViewById(R.id.armament_item_list))
				.setAdapter(new ArmamentItemsAdapter(context, armamentItemList));
		view.findViewById(R.id.closeWindow).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.closeWindow) {
			popupWindow.dismiss();
		}
	}
}
