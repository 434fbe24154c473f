/*
 * Adapter for a chat history list that turns each ChatMsgEntity into a left bubble when received
 * or a right bubble when sent. Each bubble shows the time, the text after emoticon conversion, a
 * background chosen by sex, and a head image. getItemViewType and getViewTypeCount make ListView
 * recycle rows only within the same side, so getView can reuse a convertView's ViewHolder without
 * inflating again.
 */
package com.talnetra.aixun.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.MyListView;
import com.talnetra.aixun.utils.TimeUtil;

import java.util.List;

/**
 * 聊天记录列表：左边收到的，右边我发的
 * */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;

	private final Context context;
	/**
	 * The list is not copied, so after the caller changes it, notifyDataSetChanged must be called
	 * before the ListView reads it again.
	 */
	private final List<ChatMsgEntity> coll;// 与 Activity 共用同一个 List
	private final LayoutInflater inflater;
	private final TimeUtil timeUtil = new TimeUtil();

	public ChatMsgViewAdapter( Context context,List<ChatMsgEntity> coll,MyListView listView ){
		this.context = context;
		this.coll = coll;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Received (true) maps to 0 and sent maps to 1. Both values must stay below
		// getViewTypeCount.
		return coll.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		boolean come = entity.getMsgType();
		ViewHolder holder;
		// Inflation happens only for a new row. A recycled view always comes from the same view
		// type, so it already has the right side's layout and a holder in its tag.
		if( convertView == null ){
			convertView = inflater.inflate(come ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, parent, false);
			holder = new ViewHolder();
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sendTime.setText(timeUtil.getDate(entity.getDate()));
		holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, entity.getText()));
		// Only sex "0" picks the women's bubble; any other value, null included, gets the men's
		// bubble on either side.
		boolean woman = "0".equals(entity.getSex());
		if( come ){
			holder.content.setBackgroundResource(woman ? R.drawable.chat_left_w_bg : R.drawable.chat_left_m_bg);
		}else{
			holder.content.setBackgroundResource(woman ? R.drawable.chat_right_w_bg : R.drawable.chat_right_m_bg);
		}
		// 与 ContactsHomePageAdapter 相同：先放默认头像，有照片再加载
		if( "1".equals(entity.getSex()) ){
			holder.userHead.setImageResource(R.drawable.default_friend_head_m_s);
		}else if( woman ){
			holder.userHead.setImageResource(R.drawable.default_friend_head_w_s);
		}else{
			holder.userHead.setImageResource(R.drawable.default_friend_head_i_s);
		}
		ImageManager2.from(context).displayImage(holder.userHead, entity.getHeadUrl(), -1, Constants.small_head_width, Constants.small_head_height);
		return convertView;
	}

	static class ViewHolder {
		TextView sendTime;
		ImageView userHead;
		TextView content;
	}
}
