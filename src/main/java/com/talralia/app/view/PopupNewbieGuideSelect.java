package com.talralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talralia.app.activity.NewbieGuideActivity;
import com.talralia.app.activity.R;

/**
 * 新手教学章节选择弹出框: a tap on a season opens the newbie guide with its "serialNo" (1 or 2).
 */
public class PopupNewbieGuideSelect implements View.OnClickListener {

	private Context context;
	private View parent;
	private PopupWindow popupWindow;

	public PopupNewbieGuideSelect(Context context, View parent) {
		this.context = context;
		this.parent = parent;
	}

	public void showWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_newbie_guide_select, null);
		view.findViewById(R.id.newbie_guide_lesson_1).setOnClickListener(this);
		view.findViewById(R.id.newbie_guide_lesson_2).setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, NewbieGuideActivity.class);
		intent.putExtra("serialNo", v.getId() == R.id.newbie_guide_lesson_2 ? 2 : 1);
		context.startActivity(intent);
		popupWindow.dismiss();
	}
}
