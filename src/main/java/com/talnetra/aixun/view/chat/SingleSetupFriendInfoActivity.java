/*
 * Shows one friend's chat settings. The friend arrives in the intent, and each time the screen
 * resumes its record is reloaded from the local database and copied into the name, region and
 * phone fields and the three check boxes. Toggling a box sets the shared fields title, content,
 * key, value and BIZ_ID_UPDATA_FRIENDS, then opens a confirm dialog. Confirming sends key and
 * value to the server, and cancelling flips the box back. The answer returns through bizSuccess
 * under the same id: on success value is stored locally, otherwise the stored settings are shown
 * again.
 */
package com.talnetra.aixun.view.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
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
import com.talnetra.aixun.view.contacts.FriendSetNameActivity;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 单聊设置页面
 */
public class SingleSetupFriendInfoActivity extends Activity implements View.OnClickListener, BizResultReceiver {


	/**
	 * Request id for the pending update, chosen by the clicked box: 10000 for new-message alerts,
	 * 10001 for ignore, 10002 for blacklist. bizSuccess switches on these same numbers to pick
	 * which local column to write.
	 */
	private int BIZ_ID_UPDATA_FRIENDS = 10000;
	// ================================ 顶部栏按钮 ==========================================//
	private Button btn_back;//返回
	private Button btn_setting;//右侧按钮，此页隐藏


	// ================================ 顶部栏按钮 ==========================================//

	private RelativeLayout clean;//清空聊天记录
	private RelativeLayout editName;//编辑昵称
	private RelativeLayout topbarBG;//背景
	private UserFriendModel friend;
	private ViewUtils viewUtils = new ViewUtils();//ui

	private CheckBox newMessage;//新消息提醒
	private CheckBox ignore;//暂时不理他
	private CheckBox black;//加入黑名单
	private String friendPhone;//好友电话

	private TextView name;//好友名字
	private TextView region;//好友区域

	private TextView phone;//好友电话
	private TextView topbarTitle;
	private ImageView photo;
	// 数据参数

	String title = "";
	String content = "";

	/**
	 * key and value are the setting name and new value sent to the server. bizSuccess also writes
	 * value locally, so it still has to hold the confirmed setting when the answer arrives.
	 */
	private String value = "";
	private String key = "firend_state";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_setup_friend_info);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = SingleSetupFriendInfoActivity.this;
		// The extra must be present, because friendPhone is read from it at once and every later
		// reload looks the friend up by that phone.
		friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
		friendPhone = friend.getFriendPhone();
		initView();
		// This fills the views from the intent's copy; onResume then fills them again from the
		// database.
		initData();
	}


	protected void onResume() {
		super.onResume();
		//每次view显示前重新加载好友设置信息，刷新界面
		showStoredSettings();

		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	// ui初始化界面
	private void initView() {
		// =============== 顶部按钮 =====================//
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_setting = (Button) findViewById(R.id.welcome_btn_login);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		btn_setting.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		topbarTitle.setText("聊天设置");
		// =============== 顶部按钮 =====================//
		// -------------------- 顶部栏 ----------------------//
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);


		photo = (ImageView) findViewById(R.id.single_setup_photo);
		photo.setOnClickListener(this);
		name = (TextView) findViewById(R.id.single_setup_name);
		region = (TextView) findViewById(R.id.single_setup_region);

		phone = (TextView) findViewById(R.id.single_setup_phone);

		editName = (RelativeLayout) findViewById(R.id.single_setup_edit_nickname);
		editName.setOnClickListener(this);

		clean = (RelativeLayout) findViewById(R.id.single_setup_clean);
		clean.setOnClickListener(this);

		newMessage = (CheckBox) findViewById(R.id.single_setup_newmessage);
		ignore = (CheckBox) findViewById(R.id.single_setup_ignore);
		black = (CheckBox) findViewById(R.id.single_setup_black);

		newMessage.setOnClickListener(this);
		ignore.setOnClickListener(this);
		black.setOnClickListener(this);

		// The default head is picked by the sex string: "1" gives one drawable, "0" another, and
		// null or any other value the third. A non-null photo then replaces it with the loaded
		// image.
		if (friend.getSex() != null && friend.getSex().equals("1")) {
			photo.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_m_s));
		} else if (friend.getSex() != null && friend.getSex().equals("0")) {
			photo.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_w_s));
		} else {
			photo.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_i_s));
		}
		if (friend.getPhoto() != null) {
			ImageManager2.from(this).displayImage(photo, friend.getPhoto(), -1, Constants.small_head_width, Constants.small_head_height);
		}
	}

	/** Reads this friend's settings from the database again and shows them. */
	private void showStoredSettings() {
		// The record is looked up by the current user's phone and friendPhone, and it replaces the
		// friend held in the field.
		friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
		initData();
	}

	private void initData() {
		// A null flag counts as on; otherwise only "1" checks the box, so "0" clears it.
		if (friend.getIsMessage() != null) {
			if (friend.getIsMessage().equals("1")) {
				newMessage.setChecked(true);
			} else {
				newMessage.setChecked(false);
			}
		} else {
			newMessage.setChecked(true);
		}
		// "5" checks ignore and "4" checks blacklist, so any other state such as "2" clears both.
		// A null state leaves both boxes as they were.
		if (friend.getMeToFriendState() != null) {
			if (friend.getMeToFriendState().equals("5")) {
				ignore.setChecked(true);
			} else {
				ignore.setChecked(false);
			}
			if (friend.getMeToFriendState().equals("4")) {
				black.setChecked(true);
			} else {
				black.setChecked(false);
			}
		}
		name.setText(friend.getFriendName());
		region.setText(friend.getRegion());
		phone.setText(friend.getFriendPhone());
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {
			case R.id.single_setup_photo:
				final View imgEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				ImageView img = ((ImageView) imgEntryView.findViewById(R.id.large_image));
				// With no photo and a sex that is neither "1" nor "0", the large image gets no
				// background at all.
				if (friend.getPhoto() == null) {
					if ("1".equals(friend.getSex())) {
						img.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_friend_head_m));
					} else if ("0".equals(friend.getSex())) {
						img.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_friend_head_w));
					}
				} else {
					// large_head_width is passed for both width and height, so the large image is
					// requested square.
					ImageManager2.from(this).displayImage(img, friend.getPhoto(), -1, Constants.large_head_width, Constants.large_head_width);
				}
				dialog.setView(imgEntryView);
				dialog.show();
				// 点击大图关闭对话框
				imgEntryView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.cancel();
					}
				});
				break;
			case R.id.single_setup_newmessage:
				title = "新消息通知";
				content = "新消息通知";
				key = "ismessage";
				BIZ_ID_UPDATA_FRIENDS = 10000;
				// A CheckBox has already toggled by the time onClick runs, so isChecked is the
				// state the user is asking for: checked sends "1", unchecked "0".
				if (newMessage.isChecked() == true) {
					value = "1";
				} else {
					value = "0";
				}
				dialog((CheckBox) v);

				break;
			case R.id.single_setup_ignore:
				title = "暂时不理TA";
				key = "firend_state";
				BIZ_ID_UPDATA_FRIENDS = 10001;
				if (ignore.isChecked() == true) {
					content = "暂时不理TA，TA将无法给你发送消息，直到你关闭功能";
					value = "5";
				} else {
					content = "关闭暂时不理TA，你们就可以正常聊天了";
					// Turning ignore off sends state "2", the same value that removing from the
					// blacklist sends.
					value = "2";
				}
				dialog((CheckBox) v);
				break;
			case R.id.single_setup_black:
				title = "加入黑名单";
				content = "加入黑名单，TA将无法给你发送消息。你可以在更多>隐私设置>移出黑名单里进行恢复";
				key = "firend_state";
				BIZ_ID_UPDATA_FRIENDS = 10002;
				if (black.isChecked() == true) {
					value = "4";
				} else {
					title = "移出黑名单";
					content = "移出黑名单，你们就可以正常聊天了";
					value = "2";
				}
				dialog((CheckBox) v);
				break;
			case R.id.single_setup_edit_nickname:
				intent = new Intent(this, FriendSetNameActivity.class);
				Bundle bundle = new Bundle();
				// The friend goes on under the same extra name this screen reads; onResume reloads
				// from the database on return.
				bundle.putSerializable("firends", friend);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.single_setup_clean:
				cleanDialog();
				break;
			case R.id.welcome_btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 复选框对应对话框
	 *
	 * @param v
	 */
	public void dialog(final CheckBox v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The box already shows the requested state, so this leaves it unchanged while the
				// request runs.
				v.setChecked(v.isChecked());
				// 联网提交设置
				ApplicationUtil appUtil = ApplicationUtil.getInstance();
				// The sign is built from the two phone numbers and sent along with key and value.
				String sign = appUtil.makeSign(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
				// The activity is passed as the receiver, and the id picked by the click tags the
				// request so bizSuccess can route its answer.
				BizFindFriends findFriends = new BizFindFriends(SingleSetupFriendInfoActivity.this, BIZ_ID_UPDATA_FRIENDS, null);
				findFriends.doUpdateFriend(null, CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone, sign, key, value);


			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// This undoes the toggle made by the click, so the box again matches the stored
				// setting.
				v.setChecked(!v.isChecked());
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The back key or a tap outside cancels as the 取消 button does.
				v.setChecked(!v.isChecked());
			}
		});
		builder.create().show();
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
			case 10000: {
				BizFindsFriendsModel user = (BizFindsFriendsModel) model;
				// Result code "0" is the only success. Any other code shows a failure tip and
				// reloads from the database, which puts the box back.
				if ("0".equals(user.getResultCode())) {
					ViewerUtil.showTipDialog(this, "设置成功");
					DBManager.getInstance().updateFriendIsMessage(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone, value);
				} else {
					ViewerUtil.showTipDialog(this, "设置失败");
					showStoredSettings();
				}
			}
			break;
			case 10001: {
				BizFindsFriendsModel user = (BizFindsFriendsModel) model;
				if ("0".equals(user.getResultCode())) {
					ViewerUtil.showTipDialog(this, "设置成功");
					DBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone,
							value);
				} else {
					ViewerUtil.showTipDialog(this, "设置失败");
					showStoredSettings();
				}
			}
			break;
			case 10002: {
				BizFindsFriendsModel user = (BizFindsFriendsModel) model;
				if ("0".equals(user.getResultCode())) {
					// A successful blacklist change stores the state, then opens MainAct and
					// finishes this screen instead of staying here.
					DBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone,
							value);
					//设置成功以后跳转到首页
					Intent intent = new Intent(SingleSetupFriendInfoActivity.this, MainAct.class);
					startActivity(intent);
					finish();
					// shown after finish(), so it outlives this screen (ViewerUtil makes it a toast)
					ViewerUtil.showTipDialog(this, "设置成功");

				} else {
					ViewerUtil.showTipDialog(this, "设置失败");
					showStoredSettings();
				}
			}
			break;
		}

	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// A business error is handled like a lost connection: the settings are reloaded and the
		// network tip is shown.
		connectError(bizID, null);
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Nothing was changed, so the boxes show the stored settings again.
		showStoredSettings();
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	public void cleanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除与" + friend.getFriendName() + "的聊天记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//删除数据库个人聊天记录
				SQLiteDBManager.getInstance().delFriendAllChatRecords(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
				Toast.makeText(SingleSetupFriendInfoActivity.this, "聊天记录已清空", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
