/*
 * Adapter that shows a given list of friends as rows with name, mood and head picture, with no
 * letter headers or filtering. A row's head starts as a default image chosen by sex code, and
 * ImageManager2 is then asked to load the photo when one is set.
 */
package com.talnetra.aixun.view.contacts;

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

/**
 * 好友列表适配器
 */
public class ContactsHomePageAdapter extends BaseAdapter {
	private List<UserFriendModel> friendsList;
	private LayoutInflater mInflater;
	private boolean myCurrentTask;
	double iFloatCheck;
	Context context;
	/**
	 * Leaves mInflater and friendsList null, so getCount and getView work only after the
	 * four-argument constructor.
	 */
	public ContactsHomePageAdapter(Context c) {
		this.context = c;
	}
	
	public ContactsHomePageAdapter(Context c,ListView listView,List<UserFriendModel> friends,boolean currenttask) {
		this.context = c;
		this.mInflater = LayoutInflater.from(c);
		this.friendsList = friends;
		this.myCurrentTask=currenttask;
	}
	
	public final boolean areAllItemsEnabled() {
		return true;
	}


	public final boolean isEnabled(int position) {
		return true;
	}

	public final long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public final UserFriendModel getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public final int getCount() {
		// Every row is a friend (getView shows friendsList.get(position)), whatever myCurrentTask is.
		return friendsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserFriendModel friend = getItem(position);
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.contacts_home_act_list_item, null);
		}
		// A new holder is made on every call and never stored as a tag, so every row, reused or
		// not, looks up its views again.
		ContactsHomePageHolder viewHolder=new ContactsHomePageHolder();
		viewHolder.user_name=(TextView) convertView.findViewById(R.id.contacts_home_list_item_user_name);
		viewHolder.user_mood=(TextView) convertView.findViewById(R.id.contacts_home_list_item_user_mood);
		viewHolder.user_img=(ImageView) convertView.findViewById(R.id.contacts_home_list_item_user_img);
		viewHolder.user_name.setText(friend.getFriendName());
		viewHolder.user_mood.setText(friend.getMood());
		// Sex code "1", "0" or any other value picks one of three default heads.
		if("1".equals(friend.getSex())){
			viewHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_m_s));
		}else if("0".equals(friend.getSex())){
			viewHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_w_s));
		}else{
			viewHolder.user_img.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_i_s));
		}
		//加载头像
		if (friend.getPhoto() != null) {
			ImageManager2.from(context).displayImage(
					viewHolder.user_img,friend.getPhoto(), -1, Constants.small_head_width,
					Constants.small_head_height);
		}
		return convertView;
	}
	
	class ContactsHomePageHolder{
		public ImageView user_img;
		public TextView user_name;
		public TextView user_mood;
	}
}
