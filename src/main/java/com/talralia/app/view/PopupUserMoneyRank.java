/*
 * Shows a wealth ranking list and the user's own rank in a full-screen popup centred over the
 * parent view. The constructor stores the ranking list, the user's rank as a JSON object, and the
 * parent. The first showWindow inflates the layout, binds the list through a UserMoneyRankAdapter,
 * and copies rank, name and total from the JSON into three text views. Later calls reshow the same
 * popup.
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
import com.talralia.app.adpter.UserMoneyRankAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供用户查看财富排行弹出框
 */
public class PopupUserMoneyRank  implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<Map<String, String>> userMoneyRankList;
	private Button closeWindow;
	private ListView userMoneyRankListV;
	private BaseAdapter adapter;
	private View parent;
	private TextView my_rank,username,my_gold;
	/**
	 * Read for the keys rankNumber, username and totalMoney; it must be non-null when the view is
	 * first built.
	 */
	private JSONObject myRank;
	
	public PopupUserMoneyRank(Context context, List<Map<String, String>> userMoneyRankList,JSONObject myRank,View parent) {
		this.context = context;
		this.userMoneyRankList = userMoneyRankList;
		this.parent = parent;
		this.myRank=myRank;
	}

	public void showWindow() {
		if (popupWindow == null) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_user_money_rank, null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		this.userMoneyRankListV = (ListView) view.findViewById(R.id.userMoneyRankList);
		// The ranking list is bound once, on first build, and the adapter receives it as passed
		// in.
		adapter = new UserMoneyRankAdapter(context,userMoneyRankList);
		userMoneyRankListV.setAdapter(adapter);		
		my_rank=(TextView)view.findViewById(R.id.my_rank);
		username=(TextView)view.findViewById(R.id.username);
		my_gold=(TextView)view.findViewById(R.id.my_gold);
		// getString throws if a key is missing, and the exception skips the remaining reads. For
		// example, if username is absent, my_rank is set but username and my_gold keep their
		// layout text.
		try {
			my_rank.setText(myRank.getString("rankNumber"));
			username.setText(myRank.getString("username"));
			my_gold.setText(myRank.getString("totalMoney"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.closeWindow = (Button) view.findViewById(R.id.closeWindow);
		// The close listener is registered after the JSON block, so it is set even when a key was
		// missing.
		closeWindow.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeWindow: // 关闭
			// Hiding only: the popup stays in the field, and the next showWindow shows it again
			// without re-reading the JSON.
			this.popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

}
