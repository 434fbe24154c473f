/*
 * Shows one friend's details, passed in as a serialized UserFriendModel under "firends". mType
 * controls the button label: "3" for a hidden friend and "4" for a blacklisted one. The button
 * sends doUpdateFriend with the current user's phone, the friend's phone, a sign made from both,
 * the key "firend_state" and the value "2". On result code "0", the friend's state is written as
 * "2" in DBManager and the matching list is reloaded. The user then goes to
 * ResumeHiddenAndBlackActivity if that list still has entries, or to PrivacySetupAct if it is
 * empty, and this activity finishes in both cases.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏好友 中点击某个好友显示的好友详情，和黑名单中好友的详情的所有信息
 * 
 */
public class ResumeFriendInfoActivity extends Activity implements
		View.OnClickListener, BizResultReceiver {

	/**
	 * Request id given to BizFindFriends and matched in bizSuccess.
	 */
	private static final int BIZ_ID_UPDATA_FRIENDS = 10000; // 修改好友业务状态
													// biz
	private TextView topbarTitle;
	private Button btn_setting;
	private Button btn_back;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();

	private UserFriendModel friend;
	private TextView region;
	private TextView name;
	private TextView phone;
	private TextView mood;
	private ImageView photo;
	private ImageView sex;
	private Button button;

	String mType;
	/**
	 * State key sent with every update from this screen; the value sent with it is always "2".
	 */
	private String key = "firend_state";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_friend_info);
		ApplicationGlobalInfo.instance().addActivity(this);
		// The "firends" and "mType" keys must match what ResumeHiddenAndBlackActivity puts in the
		// intent. mType is later used with equals, so it has to be present.
		friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
		mType = getIntent().getStringExtra("mType");
		initView();
		initDate();
		MainAct.context = this;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * All view lookup and binding happen in initDate; this method does no work.
	 */
	private void initView() {
	}

	@SuppressWarnings("deprecation")
	private void initDate() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back); // 回退键
		btn_setting = (Button) this.findViewById(R.id.welcome_btn_login); // 注册键
		topbarTitle = (TextView) this.findViewById(R.id.welcome_topbar_title);

		btn_back.setOnClickListener(this);
		btn_setting.setVisibility(View.GONE);
		topbarTitle.setText("详细资料");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(ResumeFriendInfoActivity.this, topbarBG);
		viewUtils
				.setUpTopLeftBackBtn(ResumeFriendInfoActivity.this, btn_back);

		photo = (ImageView) findViewById(R.id.resume_friend_photo);
		sex = (ImageView) findViewById(R.id.resume_friend_info_sex);
		region = (TextView) findViewById(R.id.resume_friend_info_region);
		name = (TextView) findViewById(R.id.resume_friend_info_name);
		phone = (TextView) findViewById(R.id.resume_friend_info_phone);
		mood = (TextView) findViewById(R.id.resume_friend_info_mood);
		button = (Button) findViewById(R.id.resume_friend_info_btn);
		button.setOnClickListener(this);
		// Decoded only so that the default male head's width and height can serve as the size
		// requested for the friend's photo.
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.default_friend_head_m);
		
		// "1" gives the male icon and head, "0" the female ones, and null hides the sex icon and
		// uses default_friend_head_i. Any other value leaves both as the layout defines them.
		if(friend.getSex() == null){
			sex.setVisibility(View.INVISIBLE);
			photo.setBackgroundResource(R.drawable.default_friend_head_i);
		}else if (friend.getSex().equals("1")) {
			sex.setBackgroundResource(R.drawable.friend_icon1);
			photo.setBackgroundResource(R.drawable.default_friend_head_m);
		} else if (friend.getSex().equals("0")) {
			sex.setBackgroundResource(R.drawable.friend_icon0);
			photo.setBackgroundResource(R.drawable.default_friend_head_w);
		}
		// When a photo is set, it is loaded over the default background at the size of the decoded
		// default head.
		if (friend.getPhoto() != null) {
			ImageManager2.from(this).displayImage(photo, friend.getPhoto(),
					-1, bit.getWidth(), bit.getHeight());
		}
		region.setText(friend.getRegion());
		name.setText(friend.getFriendName());
		phone.setText(friend.getFriendPhone());
		
		//心情超过9个字时换行显示
		String moodStr = friend.getMood();
		// A 12-character mood "abcdefghijkl" becomes "abcdefghi\njkl"; a mood of 9 characters or
		// fewer is shown unchanged. A null mood leaves the layout's text in place.
		if (moodStr != null) {
			if (moodStr.length() > 9) {
				moodStr = moodStr.substring(0, 9) + "\n"
						+ moodStr.substring(9, moodStr.length());
			}
			mood.setText(moodStr);
		}
		// Any other mType keeps the layout's button label.
		if (mType.equals("3")) {
			button.setText("恢复隐藏好友");
		} else if (mType.equals("4")) {
			button.setText("移出黑名单");
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:
			ResumeFriendInfoActivity.this.finish();
			break;
		case R.id.resume_friend_info_btn:

			if (mType.equals("3")) {

			} else if (mType.equals("4")) {
			}
			// The sign is built from the user's phone and the friend's phone and is sent with the
			// update request.
			String signStr = ApplicationUtil.getInstance()
					.makeSign(
							CurrentUserInfo.getUserInfo().getPhoneNum(),
							friend.getFriendPhone());
			BizFindFriends findFriends = new BizFindFriends(
					ResumeFriendInfoActivity.this, BIZ_ID_UPDATA_FRIENDS, null);
			findFriends.doUpdateFriend(null, CurrentUserInfo.getUserInfo()
					.getPhoneNum(), friend.getFriendPhone(), signStr, key,
					"2");
			break;

		default:
			break;

		}
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) { // 修改隐藏好友状态
		case BIZ_ID_UPDATA_FRIENDS:
			BizFindsFriendsModel findFirendModel = (BizFindsFriendsModel) model;
			if ("0".equals(findFirendModel.getResultCode())) {
				// The local state is set to the same "2" that was sent, before the list below is
				// reloaded.
				DBManager.getInstance().updateFriendMeTofriendState(
						CurrentUserInfo.getUserInfo().getPhoneNum(), friend.getFriendPhone(), "2");
				// If mType is neither "3" nor "4", this empty list is kept, its size is 0, and the
				// flow goes to PrivacySetupAct.
				List<UserFriendModel> mDataArrays = new ArrayList<UserFriendModel>();
				if (mType.equals("3")) { 
					mDataArrays = SQLiteDBManager.getInstance().loadHiddenFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				}else if (mType.equals("4")) { 
					mDataArrays = SQLiteDBManager.getInstance().loadBlackFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				};
				// For example, restoring the last hidden friend leaves 0 entries and opens privacy
				// setup. Otherwise the list screen is reopened with the same type under the "type"
				// extra.
				if (mDataArrays.size()==0) {
					Intent it3 = new Intent(this,
							PrivacySetupAct.class);
					startActivity(it3);
					ResumeFriendInfoActivity.this.finish();
				}else {
					Intent intent = new Intent(this,
							ResumeHiddenAndBlackActivity.class);
					intent.putExtra("type", mType);
					startActivity(intent);
					ResumeFriendInfoActivity.this.finish();
				}
			}
			// Any result code other than "0" leaves the screen as it is and shows no message.
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Business failures and connection errors show the same network message.
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

}
