/*
 * Lists forum topics, picking a badge drawable for each row from its top flag, type code and reply
 * count, then showing counts, title and creator. Rows are recycled through a ViewHolder stored as
 * the view tag, and the topic list is held by reference from the constructor. The counts text
 * joins the parsed reply count and the visit count, so 20 replies and 120 visits read "20/120",
 * and a null reply count reads as 0.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.entity.Bbs;

import java.util.ArrayList;

public class BbsListdAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Filled from the constructor's recordsList argument; null means zero rows.
	 */
	private ArrayList<Bbs> bbsList;

	public BbsListdAdapter(Context context, ArrayList<Bbs> recordsList) {
		this.context = context;
		this.bbsList = recordsList;
	}

	@Override
	public int getCount() {
		return bbsList != null ? bbsList.size() : 0;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bbs_record, null);
			holder.bbs_title_layout = (LinearLayout) convertView.findViewById(R.id.bbs_title_layout);
			holder.bbs_logo = (ImageView) convertView.findViewById(R.id.bbs_logo);
			holder.visit_reply_count_tv = (TextView) convertView.findViewById(R.id.visit_count);
			holder.bbs_title_tv=(TextView) convertView.findViewById(R.id.bbs_title);
			holder.create_user_tv=(TextView) convertView.findViewById(R.id.create_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bbs bbs = bbsList.get(position);
		
		// Stays 0 for a null or "0" reply string; any other value goes through Integer.parseInt,
		// which throws NumberFormatException on non-numeric text.
		int replyCount = 0;
		if(bbs.getReplyCount() != null && !"0".equals(bbs.getReplyCount())){
			replyCount =Integer.parseInt( bbs.getReplyCount() );
		}
		// A top flag of "1" outranks the type; a null type also enters this branch, because
		// "0".equals(null) is false.
		if(!"0".equals( bbs.getBbsType() ) || "1".equals(bbs.getIsTop())){ // 置顶 和 锁帖子
			if("1".equals(bbs.getIsTop())){
				Drawable resImg = context.getResources().getDrawable(R.drawable.top_bbs_logo);
				holder.bbs_logo.setBackgroundDrawable(resImg);
				
			}else{
				// Type "1" gets the best badge and type "2" the lock badge.
				if("1".equals(bbs.getBbsType())){
					Drawable resImg = context.getResources().getDrawable(R.drawable.best_bbs_logo);
					holder.bbs_logo.setBackgroundDrawable(resImg);
				}
				if("2".equals(bbs.getBbsType())){
					Drawable resImg = context.getResources().getDrawable(R.drawable.lock_bbs_logo);
					holder.bbs_logo.setBackgroundDrawable(resImg);
				}
			}
		}else{ // 如果不是置顶和锁主题帖，并且帖子的回复达到15 那么就是热帖
			// 判断下是否是热帖
			if(replyCount >= 15){
				// Only a non-top topic of type "0" reaches here: 15 replies earns the hot badge,
				// 14 falls to the general badge.
				Drawable resImg = context.getResources().getDrawable(R.drawable.hot_bbs_logo);
				holder.bbs_logo.setBackgroundDrawable(resImg);
				
			}else{
				// 正常
				Drawable resImg = context.getResources().getDrawable(R.drawable.general_bbs_logo);
				holder.bbs_logo.setBackgroundDrawable(resImg);
			}
		}
		// 回复数 查看数
		holder.visit_reply_count_tv.setText(replyCount + "/" + bbs.getVisitCount());
		// 标题
		String title = bbs.getTitle();
		holder.bbs_title_tv.setText(title);
		// 创建人
		String userRoleName=bbs.getUserRoleName();
		// Same rule as comment names: the role name is used unless it is null, the text "null" or
		// blank, else the username is shown.
		if(userRoleName != null && !"null".equals(userRoleName) && !"".equals(userRoleName.trim())){
			holder.create_user_tv.setText(userRoleName);
		}else{
		   String createUser=bbs.getUsername();
		   holder.create_user_tv.setText(createUser);
		}
	
		return convertView;
	}

	static class ViewHolder {
		private ImageView bbs_logo; // logo 
		private LinearLayout bbs_title_layout;
		private TextView bbs_title_tv;
		private TextView  create_user_tv;
		private TextView create_time_tv;
		private TextView visit_reply_count_tv;
	}
}
