/*
 * Lets the signed-in user type feedback and send it with the top-right button. The text, with the
 * current user's phone number, user name and implicit password from CurrentUserInfo, goes to
 * BizFeedBack. Its outcome comes back through the BizResultReceiver callbacks, routed by the
 * request ID. A TextWatcher filters each edit through AiXunUtil.checkFeedBack and shows how many
 * characters remain out of 400.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.models.BizFeedBackModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFeedBack;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

public class FeedBackAct extends Activity implements View.OnClickListener,
		BizResultReceiver {

	private Button btn_back; // 顶部左侧按钮
	private Button btn_topbar_login; // 顶部右侧按钮
	private TextView topbarTitle; // 顶部标题
	private RelativeLayout topbarBG; // 顶部背景
	private TextView numTextview;

	/**
	 * Passed to BizFeedBack and matched in bizSuccess, so a result can be told apart from other
	 * requests reaching this receiver.
	 */
	private final int BIZ_ID_FEED_BACK = 10000;// 意见反馈编号
	private EditText etText;
	private ViewUtils viewUtils = new ViewUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_feedback_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		initView();
		// Stores this activity in the static MainAct.context field each time the screen is
		// created.
		MainAct.context = this;
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_topbar_login.setText("发送");
		btn_topbar_login.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.top_right_btn_blue));
		btn_back.setText("更多");
		btn_back.setOnClickListener(this);
		btn_topbar_login.setOnClickListener(this);

		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("意见反馈");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);

		numTextview = (TextView) findViewById(R.id.num_textview);

		etText = (EditText) findViewById(R.id.setup_feedback_input);
		// Both fields the watcher reads, etText and numTextview, are assigned above, so they are
		// set before the first callback.
		etText.addTextChangedListener(etNameChangedListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_login:
			// Only a zero length is refused; text made only of spaces is still sent.
			if (etText.getText().length() == 0) {
				ViewerUtil.showTipDialog(this, "提交内容不能为空");
			} else {
				BizFeedBack feedBack = new BizFeedBack(this, BIZ_ID_FEED_BACK,
						null);
				feedBack.doFeedBack(null, CurrentUserInfo.getUserInfo()
						.getPhoneNum(), CurrentUserInfo.getUserInfo()
						.getUserName(), CurrentUserInfo.getUserInfo()
						.getImplicity_pass(), etText.getText().toString());

			}
			break;
		case R.id.welcome_btn_back:
			finish();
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
		switch (bizID) {
		case BIZ_ID_FEED_BACK:
			String result = ((BizFeedBackModel) model).getResultCode();
			// Only result code "0" shows the thank-you dialog and closes the screen; any other
			// code does nothing, and the typed text stays for another try.
			if ("0".equals(result)) {
				ViewerUtil.showTipDialog(this, "意见反馈提交成功，感谢你的支持！");
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Every failure, whatever the error, gets the same network message, and the screen stays
		// open.
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	/**
	 * Created as a field initializer, before onCreate runs, and only attached to etText in
	 * initView.
	 */
	TextWatcher etNameChangedListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// When the whole text fails the check, one character, the one just before the cursor,
			// is removed. With the cursor at 5, index 4 goes. Editing the Editable here fires
			// afterTextChanged again, so the check repeats on the shorter text. The counter then
			// shows 400 minus StringUtil.getCharacterNum; a count of 10 shows 390.
			if (s.length() > 0 && !AiXunUtil.checkFeedBack(s.toString())) {
				s.delete(etText.getSelectionEnd() - 1,
						etText.getSelectionEnd());
			}
			// 剩余可输入字数
			numTextview.setText(Integer.toString(400
					- StringUtil.getCharacterNum(etText.getText().toString())));
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired on every visible period, so
		// both overrides call it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
