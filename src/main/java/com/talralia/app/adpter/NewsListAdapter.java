/*
 * Shows News objects as item_news_record rows in list order, reusing a recycled row when one is
 * offered and inflating one otherwise. All three texts are set on each bind. The list is the
 * caller's own, so items it adds show after notifyDataSetChanged.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.entity.News;

import java.util.ArrayList;

/** The news list's rows: title, time and comment count. It keeps the caller's list. */
public class NewsListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<News> newsList;

	public NewsListAdapter(Context context, ArrayList<News> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		// A null list means no rows.
		return newsList != null ? newsList.size() : 0;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_record, null);
		}
		// Each text comes from this News; a reply count of 12 shows as 评论：12.
		News news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.news_time)).setText(news.getCreateTime());
		((TextView) convertView.findViewById(R.id.news_reply_count)).setText("评论：" + news.getReplyCount());
		return convertView;
	}
}
