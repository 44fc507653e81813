/*
 * Shows income records, each a string map, as item_user_money_income rows, reusing recycled rows.
 * Each bind sets all four texts, so a recycled row keeps nothing of its earlier record. The list
 * is kept by reference, so changes show after notifyDataSetChanged.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 用户收益记录: the rows "totalMoney", "incomeMoney", "incomeExperience" and "dateTime" (a time
 * stamp in milliseconds).
 */
public class UserMoneyIncomeAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public UserMoneyIncomeAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_money_income, null);
		}
		// Only dateTime goes through Utils.formatDate; the money and experience values are shown
		// as stored, and a missing key leaves its text empty.
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.dateTime)).setText(Utils.formatDate(map.get("dateTime")));
		((TextView) convertView.findViewById(R.id.totalMoney)).setText(map.get("totalMoney"));
		((TextView) convertView.findViewById(R.id.incomeMoney)).setText(map.get("incomeMoney"));
		((TextView) convertView.findViewById(R.id.incomeExperience)).setText(map.get("incomeExperience"));
		return convertView;
	}
}
