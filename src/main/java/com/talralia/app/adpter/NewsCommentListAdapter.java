/*
 * Renders news comments with the same row layout and ViewHolder recycling as the forum comment
 * list. The adapter keeps the caller's comment list by reference and sizes itself from it,
 * treating null as empty. Each row shows display name, grade, emoji-parsed content and time; the
 * floor label comes from the comment's own floor number, not its position.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.entity.Comment;
import com.talralia.app.view.EmotionView;

import java.util.ArrayList;

public class NewsCommentListAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Held by reference, so edits by the caller appear after the ListView redraws.
	 */
	private ArrayList<Comment> newsCommentList;

	public NewsCommentListAdapter(Context context,ArrayList<Comment> newsCommentList) {
		this.context = context;
		this.newsCommentList = newsCommentList;
	}

	@Override
	public int getCount() {
		return newsCommentList != null ? newsCommentList.size() : 0;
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
			// Shares the forum comment layout, so every view id looked up below comes from
			// item_bbs_comment_record.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bbs_comment_record, null);
			
			holder.comment_nickname_tv = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.comment_grade_tv = (TextView) convertView.findViewById(R.id.comment_grade);
			holder.comment_content_tv = (TextView) convertView.findViewById(R.id.comment_content);
			holder.comment_time_tv = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_head_image = (ImageView) convertView.findViewById(R.id.comment_head_image);
			holder.comment_favour_tv = (TextView) convertView.findViewById(R.id.comment_favour);
			holder.comment_tread_tv=(TextView) convertView.findViewById(R.id.comment_tread);
			holder.comment_NO_tv= (TextView) convertView.findViewById(R.id.comment_NO);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment newsComment = newsCommentList.get(position);
		// Falls back to the username when the nickname is null, the text "null" or blank after
		// trim.
		if(newsComment.getNickname() != null && !"null".equals(newsComment.getNickname()) && !"".equals(newsComment.getNickname().trim())){
			holder.comment_nickname_tv.setText(newsComment.getNickname());
		}else{
			holder.comment_nickname_tv.setText(newsComment.getUsername());
		}
		holder.comment_grade_tv.setText(newsComment.getCommentGrade());
		// The TextView is passed to EmotionView.stringParseEmoji along with the raw content
		// instead of being set here.
		EmotionView.stringParseEmoji(newsComment.getCommentContent(), context, holder.comment_content_tv);
		
		holder.comment_time_tv.setText(newsComment.getCommentTime());
		// INVISIBLE keeps the favour and tread slots in the layout while hiding them.
		holder.comment_favour_tv.setVisibility(View.INVISIBLE);
		holder.comment_tread_tv.setVisibility(View.INVISIBLE);
		// Numbering does not depend on list order or position; a floor number of 7 shows "7 楼".
		holder.comment_NO_tv.setText(newsComment.getFloorNum() + " 楼");
		
		return convertView;
	}

	static class ViewHolder {
		private ImageView comment_head_image;
		private TextView comment_nickname_tv;
		
		private TextView comment_grade_tv;
		private TextView comment_content_tv;
		private TextView comment_time_tv;
		private TextView comment_favour_tv;
		private TextView comment_tread_tv;
		private TextView comment_NO_tv;
	}
}
