/*
 * Builds coin leaderboard rows from maps keyed "username", "totalMoney" and "rankNumber". The row
 * whose username equals the "username" preference read through SystemSettings gets the highlighted
 * three-part background; every other row gets the plain one. Rows are recycled via a ViewHolder
 * tag, and the preference is read again for each row drawn.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.utils.SystemSettings;

import java.util.List;
import java.util.Map;

/**
 * 用户金币排行榜
 *
 */
public class UserMoneyRankAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * One map per row; values are shown as stored, and a missing key comes back null from the map.
	 */
	private List<Map<String, String>> list;

	public UserMoneyRankAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_money_rank, null);
			holder.totalMoney = (TextView) convertView.findViewById(R.id.totalMoney);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.rankNumber = (TextView) convertView.findViewById(R.id.rankNumber);
			
			holder.my_money_rank_l = (LinearLayout) convertView.findViewById(R.id.my_money_rank_l);
			holder.my_money_rank_m = (LinearLayout) convertView.findViewById(R.id.my_money_rank_m);
			holder.my_money_rank_r = (LinearLayout) convertView.findViewById(R.id.my_money_rank_r);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		
		// Read on every getView, with "" as the default when the preference is unset. A row whose
		// map lacks "username" never matches, since equals(null) is false.
		String myUsername = SystemSettings.getPref(context, "username", "");
		if(myUsername.equals( map.get("username") )){
			// The left, middle and right strips each take their own highlight drawable; both
			// branches set all three, so a recycled row never keeps another row's background.
			holder.my_money_rank_l.setBackgroundResource(R.drawable.my_money_rank_l);
			holder.my_money_rank_m.setBackgroundResource(R.drawable.my_money_rank_m);
			holder.my_money_rank_r.setBackgroundResource(R.drawable.my_money_rank_r);
			holder.totalMoney.setText(map.get("totalMoney"));
			// Names longer than 18 characters are cut to their first 18 plus "...", so a
			// 20-character name shows 18 characters and "..."; an 18-character name shows whole.
			if(map.get("username") != null && map.get("username").length() > 18 ){
				holder.username.setText(map.get("username").substring(0, 18) + "...");
			}else{
				holder.username.setText(map.get("username"));
			}
			holder.rankNumber.setText(map.get("rankNumber"));
		}else{
			// The plain drawables replace any highlight left on a recycled row.
			holder.my_money_rank_l.setBackgroundResource(R.drawable.money_rank_l);
			holder.my_money_rank_m.setBackgroundResource(R.drawable.money_rank_m);
			holder.my_money_rank_r.setBackgroundResource(R.drawable.money_rank_r);
			holder.totalMoney.setText(map.get("totalMoney"));
			if(map.get("username") != null && map.get("username").length() > 18 ){
				holder.username.setText(map.get("username").substring(0, 18) + "...");
			}else{
				holder.username.setText(map.get("username"));
			}
			holder.rankNumber.setText(map.get("rankNumber"));
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView totalMoney;
		private TextView username;
		private TextView rankNumber;
		private LinearLayout my_money_rank_l;
		private LinearLayout my_money_rank_m;
		private LinearLayout my_money_rank_r;
	}
	
}
