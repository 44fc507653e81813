/*
 * Shows past rounds, each a string map, as item_armament_race_award rows, reusing recycled rows.
 * Each bind sets a new click listener holding that row's map, so a recycled row answers for the
 * round it now shows. A click puts the stored username and the row's values into a request map and
 * starts an ArmamentAwardItemTask with the clicked view.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.asynctask.ArmamentAwardItemTask;
import com.talralia.app.utils.SystemSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 军备争夺战报: each past round's date ("award_date") and winner ("username"); a click on a row shows
 * that round's ("armament_id") prize items.
 */
public class ArmamentRaceAwardAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public ArmamentRaceAwardAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_armament_race_award, null);
		}
		// Final so the click listener below can capture it.
		final Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.award_date)).setText(map.get("award_date"));
		((TextView) convertView.findViewById(R.id.award_winner)).setText(map.get("username"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task reads the requesting user, the round and its winner under these keys.
				Map<String, String> round = new HashMap<String, String>();
				// Empty when no username has been stored.
				round.put("username", SystemSettings.getPref(context, "username", ""));
				round.put("armamentId", map.get("armament_id"));
				round.put("awardUsername", map.get("username"));
				// Each click starts its own task.
				new ArmamentAwardItemTask(context, v, round).execute();
			}
		});
		return convertView;
	}
}
