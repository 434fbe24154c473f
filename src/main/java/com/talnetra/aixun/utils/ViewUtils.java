/*
 * Applies theme-specific background drawables to the top bar, bottom bar and navigation buttons,
 * choosing them from the global Constants.V_THEME_ID. Each method switches on that value at call
 * time, so calling it again after the theme changes updates the view. A theme id not listed leaves
 * the view's background unchanged.
 */
package com.talnetra.aixun.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;

/**
 * View的工具类
 * 
 * */
public class ViewUtils {
	/**
	 * 顶部条背景
	 * */
	public void setUpTopbarBG( Context context,RelativeLayout topbar_w_l ){
		// The unregistered theme uses the same drawable as the W theme.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_UNREG:
			topbar_w_l.setBackgroundResource(R.drawable.topbar_bg_w);
			break;
		case Constants.V_THEME_ID_M:
			topbar_w_l.setBackgroundResource(R.drawable.topbar_bg_m);
			break;
		case Constants.V_THEME_ID_W:
			topbar_w_l.setBackgroundResource(R.drawable.topbar_bg_w);
			break;
		default:
			break;
		}
	}
	public void setUpBottomBG( Context context,LinearLayout bottom_l ){
		// Uses the top bar drawables for the bottom bar, with the same unregistered-to-W mapping
		// as the top bar.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_UNREG:
			bottom_l.setBackgroundResource(R.drawable.topbar_bg_w);
			break;
		case Constants.V_THEME_ID_M:
			bottom_l.setBackgroundResource(R.drawable.topbar_bg_m);
			break;
		case Constants.V_THEME_ID_W:
			bottom_l.setBackgroundResource(R.drawable.topbar_bg_w);
			break;
		default:
			break;
		}
	}
	/**
	 * 导航上-通讯录添加好友按钮
	 * */
	public void setUpTopRightAddFromContacts( Context context,Button fromContactsBtn ){
		// No case exists for the unregistered theme, so the button keeps its existing background
		// then.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_M:
			fromContactsBtn.setBackgroundResource(R.drawable.add_from_contacts_m);
			break;
		case Constants.V_THEME_ID_W:
			fromContactsBtn.setBackgroundResource(R.drawable.add_from_contacts_w);
			break;
		default:
			break;
		}
	}
	/**
	 * 好友-右上角-设置按钮背景
	 * */
	public void setUpTopRightFriendSet( Context context,Button friendSetButton ){
		// As with the contacts button, the unregistered theme leaves this background unchanged.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_M:
			friendSetButton.setBackgroundResource(R.drawable.top_right_btn_dot_m);
			break;
		case Constants.V_THEME_ID_W:
			friendSetButton.setBackgroundResource(R.drawable.top_right_btn_dot_w);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 聊天-右上角-聊天设置按钮背景
	 * */
	public void setUpTopRightChatSet( Context context,Button chatSetButton ){
		// Only the M and W themes set a chat settings background; other ids change nothing.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_M:
			chatSetButton.setBackgroundResource(R.drawable.top_right_btn_chat_m);
			break;
		case Constants.V_THEME_ID_W:
			chatSetButton.setBackgroundResource(R.drawable.top_right_btn_chat_w);
			break;
		default:
			break;
		}
	}
	/**
	 * 顶部条左侧返回按钮
	 * */
	public void setUpTopLeftBackBtn( Context context,Button backButton ){
		// The unregistered theme shares the W back-button drawable.
		switch (Constants.V_THEME_ID) {
		case Constants.V_THEME_ID_UNREG:
			backButton.setBackgroundResource(R.drawable.top_left_btn_w);
			break;
		case Constants.V_THEME_ID_M:
			backButton.setBackgroundResource(R.drawable.top_left_btn_m);
			break;
		case Constants.V_THEME_ID_W:
			backButton.setBackgroundResource(R.drawable.top_left_btn_w);
			break;
		default:
			break;
		}
	}
}
