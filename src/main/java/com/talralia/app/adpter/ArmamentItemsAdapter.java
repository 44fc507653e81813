/*
 * Shows a list of string maps as item_game_item rows, one per map in list order. getView reuses a
 * recycled row or inflates one, then sets all three texts, so no text of an earlier row stays. The
 * list is kept by reference, so changes show after notifyDataSetChanged.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralia.app.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 道具列表: the rows "item_name", "counts" and "grade" of the warehouse, of a transfer's items and
 * of the armament prizes. A null list shows as empty.
 */
public class ArmamentItemsAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public ArmamentItemsAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list means no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_game_item, null);
		}
		// Values come by key from this row's map: counts 3 shows as "x 3", and grade goes into the
		// wallet_item_grade string.
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(map.get("item_name"));
		((TextView) convertView.findViewById(R.id.counts)).setText("x " + map.get("counts"));
		((TextView) convertView.findViewById(R.id.grade)).setText(context.getString(R.string.wallet_item_grade, map.get("grade")));
		return convertView;
	}
}
