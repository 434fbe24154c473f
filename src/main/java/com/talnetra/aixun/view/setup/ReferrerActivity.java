/*
 * Collects a referrer's mobile number and the user's student number, checks them, and submits them
 * through BizReferrer with this activity as the result receiver. onClick copies both fields into
 * commend and num before checkInput reads them, so the check and the request use the same values.
 * A progress dialog is shown just before the request and is cancelled in bizSuccess, bizFailed and
 * connectError. A result code of "0" closes the screen, and any other code is shown in a tip
 * dialog. Resume and pause are reported to MobclickAgent.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.models.BizReferrerModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizReferrer;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;

/**
 * 推荐人填写
 */
public class ReferrerActivity extends Activity implements View.OnClickListener,
		BizResultReceiver {
	
	/**
	 * Request id handed to BizReferrer and matched in bizSuccess and bizFailed to recognise this
	 * submission's results.
	 */
	private static final int BIZ_ID_REFERRER = 10000; // 推荐人biz

	private TextView topbarTitle;
	private Button btn_back;
	private Button btn_topbar_login;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	
	private EditText referrerPhoneEt ; //推荐人手机
	private EditText referrerNumEt;  //学号EditText
	private Button referrerBtnTijiao; //提交按钮
	
	/**
	 * Assigned only in onClick after the input passes checkInput; each result callback cancels it.
	 */
	private ProgressDialog pd; //进度条
	
	/**
	 * Filled by onClick from the two fields and read by checkInput, so checkInput has to run after
	 * onClick has copied the text.
	 */
	String commend = "";
	String num = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationGlobalInfo.instance().addActivity(this);
		this.setContentView(R.layout.referrer);
		initView();
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back); // 回退键
		btn_topbar_login = (Button) this.findViewById(R.id.welcome_btn_login); // 注册键
		// Only the back button of the shared top bar is used on this screen, so the second top-bar
		// button is hidden.
		btn_topbar_login.setVisibility(View.GONE);
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) this.findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("推荐人");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(ReferrerActivity.this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(ReferrerActivity.this, btn_back);
		
		referrerPhoneEt = (EditText)findViewById(R.id.referrer_phone_et);
		referrerNumEt = (EditText)findViewById(R.id.referrer_num_et);
		referrerBtnTijiao = (Button)findViewById(R.id.referrer_btn_tijiao);
		referrerBtnTijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.referrer_btn_tijiao:  //提交信息
			
			commend = referrerPhoneEt.getText().toString();  //推荐人手机号
			num = referrerNumEt.getText().toString(); //获取EditText数据
			
			// If a check fails, checkInput has already shown its toast, and no dialog or request
			// is started.
			if(checkInput()){
				pd = ViewerUtil.getProgressDialog(this, "正在提交数据...");
				pd.show();
				
				BizReferrer bizReferrer =  new  BizReferrer(this, BIZ_ID_REFERRER, null);
				// The current user's phone is sent along with the two entered values; the answer
				// comes back through the BizResultReceiver callbacks below.
				bizReferrer.referrer(CurrentUserInfo.getUserInfo().getPhoneNum(), commend, num);
			}
			break;
		case R.id.welcome_btn_back:
			ReferrerActivity.this.finish();
			break;
		default:
			break;
	}
	}
	
	//验证用户输入的手机号和学号
	public boolean checkInput(){
		// Checks run in order and only the first failing one shows its toast. With both fields
		// empty, only the referrer-phone prompt appears. A badly formed phone with an empty
		// student number shows the student-number prompt, because the empty checks come before
		// AiXunUtil.isMobile.
		boolean flag = false;
		if(StringUtil.isStrEmpty(commend)){
			Toast.makeText(this, "请输入推荐人手机号", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isStrEmpty(num)){
			Toast.makeText(this, "请输入你的学号", Toast.LENGTH_SHORT).show();
		}else if(!AiXunUtil.isMobile(commend)){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void bizStarted(int bizID) {
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_REFERRER: //提交返回信息
			pd.cancel();
			BizReferrerModel lModel = (BizReferrerModel)model;
			// The result code is compared as a string. For any code other than "0",
			// CheckResultCode.commendCheck turns it into the text shown in the tip dialog, and the
			// screen stays open.
			if(lModel.getResultCode().equals("0")){ //resultCode 0表示成功
				Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				ReferrerActivity.this.finish();
			}else{
				ViewerUtil.showTipDialog(ReferrerActivity.this, CheckResultCode.getIntance().commendCheck(lModel.getResultCode()));
			}
			
			break;

		default:
			// Results for other ids still dismiss the dialog.
			pd.cancel();
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		switch (bizID) {
		case BIZ_ID_REFERRER:
			pd.cancel();
			ViewerUtil.showTipDialog(ReferrerActivity.this, "提交失败");
			break;

		// Every failure, whatever its id, dismisses the dialog and shows the same message.
		default:
			pd.cancel();
			ViewerUtil.showTipDialog(ReferrerActivity.this, "提交失败");
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Connection errors for any request cancel the dialog and show the network message.
		pd.cancel();
		ViewerUtil.showTipDialog(ReferrerActivity.this,
				"无法连接网络，请检查您的网络设置后再试");
	}

}
