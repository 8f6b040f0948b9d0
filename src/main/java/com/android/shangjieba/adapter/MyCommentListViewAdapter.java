/*
 * Shows a list of comments, one row per Comment: the small user avatar loaded by FinalBitmap, the
 * user name, the creation time and the comment text. The list passed in is kept, not copied. So
 * addItems and any change the caller makes to it show in the adapter once notifyDataSetChanged is
 * called.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Comment;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 评论listview的adapter
 */
public class MyCommentListViewAdapter extends BaseAdapter {

	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Comment> items;

	public MyCommentListViewAdapter(Context context, ArrayList<Comment> items) {
		this.myContext = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so an id belongs to a place in the list, not to a comment;
		// inserting rows earlier in the list shifts the ids.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, and all four of its views are set again below, so no value of
		// an earlier comment stays.
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_comment, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		ImageView head = (ImageView) view
				.findViewById(R.id.list_item_comment_head);
		fb.display(head, items.get(position).getUser_img_small());

		TextView tvName = (TextView) view
				.findViewById(R.id.list_item_comment_name);
		tvName.setText(items.get(position).getUser_name());

		TextView tvTime = (TextView) view
				.findViewById(R.id.list_item_comment_time);
		tvTime.setText(items.get(position).getCreated_time());

		TextView tvContent = (TextView) view
				.findViewById(R.id.list_item_comment_content);
		tvContent.setText(items.get(position).getComment());

		return view;
	}

	public void addItems(ArrayList<Comment> item) {
		items.addAll(item);
	}
}
