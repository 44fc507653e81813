/*
 * Shows up to three award totals (silver coin, gold coin, experience) from a key-to-count map in a
 * full-screen popup centred over the parent view. The first showWindow inflates the layout and
 * fills the three text views from the map, and later calls reshow the same popup. The map must be
 * non-null when the view is first built, and each total appears only if its count is positive.
 */
package com.talralia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;

import java.util.Map;

/**
 * 供用户查看中奖情况弹出框
 */
public class PopupUserLottery implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private Map<String, Integer> userAward;
	private Button closeWindow;
	private View parent;
	/**
	 * Public so other code can reach the three total views, but they stay null until the first
	 * showWindow has built the view.
	 */
	public TextView bottom_silver_total;
	public TextView bottom_gold_total;
	public TextView bottom_star_total;

	public PopupUserLottery(Context context, Map<String, Integer> userAward, View parent) {
		this.context = context;
		this.userAward = userAward;
		this.parent = parent;
	}

	public void showWindow() {
		if (popupWindow == null) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_user_lottery, null); // 弹窗
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		this.bottom_silver_total = (TextView)view.findViewById(R.id.bottom_silver_total);
		this.bottom_gold_total = (TextView)view.findViewById(R.id.bottom_gold_total);
		this.bottom_star_total = (TextView)view.findViewById(R.id.bottom_star_total);
		// Each count is shown only when present and above zero. For example, {silver_coin=5,
		// gold_coin=0} shows "5" for silver, while gold (zero) and experience (missing, so null)
		// are both hidden.
		if(userAward.get("silver_coin") != null && userAward.get("silver_coin") > 0) {
			bottom_silver_total.setText(String.valueOf(userAward.get("silver_coin")));
		} else {
			// INVISIBLE rather than GONE keeps the hidden total's space, so the other totals do
			// not shift.
			bottom_silver_total.setVisibility(View.INVISIBLE);
		}
		if(userAward.get("gold_coin") != null && userAward.get("gold_coin") > 0) {
			bottom_gold_total.setText(String.valueOf(userAward.get("gold_coin")));
		} else {
			bottom_gold_total.setVisibility(View.INVISIBLE);
		}
		if(userAward.get("experience") != null && userAward.get("experience") > 0) {
			bottom_star_total.setText(String.valueOf(userAward.get("experience")));
		} else {
			bottom_star_total.setVisibility(View.INVISIBLE);
		}
		this.closeWindow = (Button) view.findViewById(R.id.closeWindow);
		closeWindow.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeWindow: // 关闭
			// Dismiss hides the popup; the instance keeps it for reuse by the next showWindow.
			this.popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
