/*
 * Feeds a ListView with rows of comments on a forum topic, inflating item_bbs_comment_record only
 * when no recycled row is offered and caching its child views in a ViewHolder kept as the row's
 * tag. The comment list is held by reference from the constructor, so the row count and content
 * always reflect the caller's current list when the ListView redraws. getView binds each Comment
 * to its row: display name, grade, emoji-parsed content and time, plus a floor label worked out
 * from the row position.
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

/**
 * Bbs 话题的评论列表的 适配器类 
 */
public class BbsCommentListAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Shared with the caller; a null list is allowed and simply yields no rows.
	 */
	private ArrayList<Comment> bbsCommentList;

	public BbsCommentListAdapter(Context context,ArrayList<Comment> bbsCommentList) {
		this.context = context;
		this.bbsCommentList = bbsCommentList;
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list keeps the ListView from ever calling getView, so getView
		// never dereferences a null list.
		return bbsCommentList != null ? bbsCommentList.size() : 0;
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
		// This fresh holder is only filled on a new inflation; on a recycled row it is replaced by
		// the holder stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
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
			// Storing the holder as the tag lets later calls on this recycled view skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment bbsComment = bbsCommentList.get(position);
		// The nickname is shown only when it is non-null, not the literal text "null" and not
		// blank after trim; otherwise the username is used, so a nickname of "  " shows the
		// username.
		if(bbsComment.getNickname() != null && !"null".equals(bbsComment.getNickname()) && !"".equals(bbsComment.getNickname().trim())){
			holder.comment_nickname_tv.setText(bbsComment.getNickname());
		}else{
			holder.comment_nickname_tv.setText(bbsComment.getUsername());
		}
		holder.comment_grade_tv.setText(bbsComment.getCommentGrade());
		// Content is not set directly; the text and the target TextView are both handed to
		// EmotionView.stringParseEmoji.
		EmotionView.stringParseEmoji(bbsComment.getCommentContent(), context, holder.comment_content_tv);
		
		holder.comment_time_tv.setText(bbsComment.getCommentTime());
		// INVISIBLE hides the favour and tread counters while keeping their layout space, unlike
		// GONE.
		holder.comment_favour_tv.setVisibility(View.INVISIBLE);
		holder.comment_tread_tv.setVisibility(View.INVISIBLE);
		// 第一条是楼主, 其余按位置编号楼层
		if(position == 0){
			// The label follows list order, so the topic's own post must be at index 0; index 3,
			// for example, shows "3 楼".
			holder.comment_NO_tv.setText("楼主");
		}else{
			holder.comment_NO_tv.setText(position + " 楼");
		}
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
