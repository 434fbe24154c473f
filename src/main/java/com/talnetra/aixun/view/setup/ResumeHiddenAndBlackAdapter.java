/*
 * Supplies the rows of the hidden-friend and blacklist ListView, with one row per UserFriendModel
 * showing name, mood and head photo. It keeps the list given by the activity, so positions line up
 * with the activity's mDataArrays. getView reuses convertView when one is passed and fills the
 * row's child views on every call.
 */
package com.talnetra.aixun.view.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.utils.ImageManager2;

import java.util.List;

public class ResumeHiddenAndBlackAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserFriendModel> hidAndBlankList;
	private Context context;

	public ResumeHiddenAndBlackAdapter(Context context,
			List<UserFriendModel> hidAndBlankList, ListView listView) {
		this.hidAndBlankList = hidAndBlankList;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return hidAndBlankList.size();
	}

	@Override
	public Object getItem(int position) {
		return hidAndBlankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call and is not kept on the row, so the three child views
		// are looked up again every time.
		ResumeHiddenAndBlackHolder holder = new ResumeHiddenAndBlackHolder();
		// A row is inflated only when no recycled view is passed, with a null parent.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.hid_and_black_listview_item, null);
		}
		holder.name = (TextView) convertView
				.findViewById(R.id.hid_and_black_listview_item_name);
		holder.mood = (TextView) convertView
				.findViewById(R.id.hid_and_black_listview_item_mood);
		holder.photo = (ImageView) convertView
				.findViewById(R.id.hid_and_black_listview_item_photo);
		holder.name
				.setText(hidAndBlankList.get(position)
						.getFriendName());
		holder.mood
				.setText(hidAndBlankList.get(position)
						.getMood());
		// The layout's default head is put back first, as the row may be recycled. The photo is
		// requested only when set, at a square small_head_width size.
		holder.photo.setImageResource(R.drawable.default_friend_head_i_s);
		if (hidAndBlankList.get(position)
				.getPhoto() != null) {
			ImageManager2.from(context).displayImage(holder.photo,
					hidAndBlankList.get(position)
							.getPhoto(), -1,Constants.small_head_width,Constants.small_head_width);
		}
		
		return convertView;
	}
	
	/**
	 * Plain references to the row's name, mood and photo views, filled in getView.
	 */
	class ResumeHiddenAndBlackHolder {
		public TextView name;
		public TextView mood;
		public ImageView photo;
	}
}
