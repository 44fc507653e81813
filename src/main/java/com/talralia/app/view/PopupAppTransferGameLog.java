package com.talralia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.asynctask.TransferGameItemsTask;

import java.util.List;
import java.util.Map;

/**
 * APP转入游戏日志弹出框: one row a transfer (time, silver, gold, stars under "exp", items, status
 * and remark); a row that moved items opens them.
 */
public class PopupAppTransferGameLog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private List<Map<String, String>> logList;
	private View parent;

	public PopupAppTransferGameLog(Context context, List<Map<String, String>> logList, View parent) {
		this.context = context;
		this.logList = logList;
		this.parent = parent;
	}

	public void showWindow() {
		// Built once. Later calls show the same window, with the rows built on the first call.
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.popup_user_game_items, null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A PopupWindow closes on outside touches and the back key only when it has a background,
		// hence the empty drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View view) {
		((TextView) view.findViewById(R.id.items_titles)).setText(R.string.wallet_transfer_log);
		view.findViewById(R.id.closeWindow).setOnClickListener(this);
		ListView listView = (ListView) view.findViewById(R.id.userGameItemList);
		// An empty list shows the no-records view. INVISIBLE keeps the list's space in the layout.
		if (logList.size() == 0) {
			view.findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.loadFail)).setText(R.string.no_data);
		}
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return logList.size();
			}

			@Override
			public Object getItem(int position) {
				return logList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_transfer_log, null);
				}
				Map<String, String> map = logList.get(position);
				((TextView) convertView.findViewById(R.id.create_time)).setText(map.get("create_time"));
				((TextView) convertView.findViewById(R.id.transfer_amounts)).setText(context.getString(
						R.string.wallet_log_amounts, map.get("silver"), map.get("gold"), map.get("exp")));
				((TextView) convertView.findViewById(R.id.transfer_status)).setText("1".equals(map.get("is_exist_items"))
						? context.getString(R.string.wallet_log_items, map.get("counts"), map.get("remark"))
						: map.get("remark"));
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Map<String, String> map = logList.get(position);
		// Rows that moved no items do nothing when tapped.
		if ("1".equals(map.get("is_exist_items"))) {
			// The task reads the transfer's id as "transferId".
			map.put("transferId", map.get("id"));
			new TransferGameItemsTask(context, parent, map).execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered, so every click here closes the window.
		popupWindow.dismiss();
	}
}
