/*
 * Per-friend settings screen where three checkboxes stand for one state string, plus a link to
 * rename the friend. The friend comes from the intent extra "firends". onResume reloads it from
 * SQLiteDBManager, and showState mirrors its state into the boxes. A box click opens a
 * confirmation dialog; confirming sends doUpdateFriend, and the chosen state waits in value until
 * bizSuccess writes it to the database and the model. On a failed or unreachable update, the boxes
 * are redrawn from the unchanged model, undoing the click.
 */
package com.talnetra.aixun.view.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 好友个性设置：暂时不理TA("5")、加入黑名单("4")、隐藏好友("3")、修改备注名
 */
public class FriendSettingAct extends Activity implements View.OnClickListener, BizResultReceiver {

	/**
	 * The only request id here; bizSuccess handles every reply the same way without checking it.
	 */
	private static final int BIZ_ID_UPDATA_FRIENDS = 10000;

	private ViewUtils viewUtils = new ViewUtils();
	private UserFriendModel friend;
	/**
	 * Kept separately as the key for reloading the friend and for every update request.
	 */
	private String friendPhone;
	/** The state sent last; bizSuccess stores it. */
	private String value;

	private CheckBox ignore;
	private CheckBox black;
	private CheckBox hidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_friend_setting_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		// The starting activity must put a UserFriendModel under "firends"; otherwise the next
		// line fails.
		friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
		friendPhone = friend.getFriendPhone();

		Button back = (Button) findViewById(R.id.welcome_btn_back);
		back.setOnClickListener(this);
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("个性设置");
		viewUtils.setUpTopbarBG(this, (RelativeLayout) findViewById(R.id.welcome_topbar_bg));
		viewUtils.setUpTopLeftBackBtn(this, back);

		ignore = (CheckBox) findViewById(R.id.contacts_friend_setting_cb_ignore);
		black = (CheckBox) findViewById(R.id.contacts_friend_setting_cb_join_blacklist);
		hidden = (CheckBox) findViewById(R.id.contacts_friend_setting_cb_hiddle_friend);
		ignore.setOnClickListener(this);
		black.setOnClickListener(this);
		hidden.setOnClickListener(this);
		findViewById(R.id.contacts_friend_setting_edit_nickname).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次显示前重新读取好友设置
		UserFriendModel f = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
		// If the database has no record, the last known model is kept.
		if (f != null) {
			friend = f;
		}
		// Reading the saved state on every resume keeps the boxes current after returning from
		// FriendSetNameActivity or another screen.
		showState(friend.getMeToFriendState());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showState(String state) {
		// The state is a single value, so at most one box ends up checked. Any other value, such
		// as "2", unchecks all three.
		ignore.setChecked("5".equals(state));
		black.setChecked("4".equals(state));
		hidden.setChecked("3".equals(state));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_friend_setting_cb_ignore:
			// The box has already toggled when this runs, so a newly checked box gets the warning
			// and an unchecked one gets the message about chatting again.
			dialog(ignore, "暂时不理TA", ignore.isChecked() ? "暂时不理TA，TA将无法给你发送消息，直到你关闭功能"
					: "关闭暂时不理TA，你们就可以正常聊天了", "5");
			break;
		case R.id.contacts_friend_setting_cb_join_blacklist:
			dialog(black, "加入黑名单", "加入黑名单，TA将无法给你发送消息。你可以在更多>隐私设置>移出黑名单里进行恢复", "4");
			break;
		case R.id.contacts_friend_setting_cb_hiddle_friend:
			dialog(hidden, "隐藏好友", "隐藏后TA不会出现在好友列表中。你可以在更多>隐私设置>恢复隐藏好友里进行恢复", "3");
			break;
		case R.id.contacts_friend_setting_edit_nickname:
			Intent intent = new Intent(this, FriendSetNameActivity.class);
			Bundle bundle = new Bundle();
			// The rename screen receives the current model under the same "firends" key.
			bundle.putSerializable("firends", friend);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.welcome_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The box has already toggled: OK sends its code when checked, "2" when unchecked; cancel
	 * flips it back.
	 */
	private void dialog(final CheckBox cb, String title, String content, String code) {
		// Example: checking the blacklist box sends "4", and unchecking it sends "2". Any other
		// box that was already checked stays checked on screen until showState runs after the
		// reply.
		final String state = cb.isChecked() ? code : "2";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		// Not cancellable, so the user must press a button. That guarantees either a request or
		// the revert in the negative button.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Stored before the request because bizSuccess reads the state from here, not from
				// the reply.
				value = state;
				String me = CurrentUserInfo.getUserInfo().getPhoneNum();
				String sign = ApplicationUtil.getInstance().makeSign(me, friendPhone);
				new BizFindFriends(FriendSettingAct.this, BIZ_ID_UPDATA_FRIENDS, null).doUpdateFriend(null, me,
						friendPhone, sign, "firend_state", state);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Undoes the toggle that the click already made.
				cb.setChecked(!cb.isChecked());
			}
		});
		builder.create().show();
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		if ("0".equals(((BizFindsFriendsModel) model).getResultCode())) {
			DBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone, value);
			friend.setMeToFriendState(value);
			// Hiding or blacklisting returns to MainAct. The return skips showState because this
			// activity is finishing.
			if ("3".equals(value) || "4".equals(value)) {
				// 隐藏或拉黑后回到首页
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, MainAct.class));
				finish();
				return;
			}
			ViewerUtil.showTipDialog(this, "设置成功");
		} else {
			ViewerUtil.showTipDialog(this, "设置失败");
		}
		// After a success, the model holds the new state. After a failure, it holds the old one,
		// so the clicked box reverts.
		showState(friend.getMeToFriendState());
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		connectError(bizID, null);
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
		// Redraws the boxes from the unchanged model, undoing the click.
		showState(friend.getMeToFriendState());
	}
}
