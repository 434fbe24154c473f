/*
 * Lists either the current user's hidden friends (type "3") or blacklisted friends (type "4"),
 * chosen by the "type" intent extra. The rows are loaded from SQLiteDBManager in onResume, so the
 * list is rebuilt each time the screen comes back to the front. Tapping a row opens
 * ResumeFriendInfoActivity with that friend and the type, and this activity finishes. After a
 * change, that detail screen opens either this list again or privacy setup. The back button starts
 * PrivacySetupAct rather than only finishing.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏好友 和黑名单 中的成员,同一个布局
 * 
 */
public class ResumeHiddenAndBlackActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener  {

	private TextView topbarTitle;
	private Button btn_topbar_login;
	private Button btn_back;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	private ListView hidAndBlackListView;
	private String mType;
	
	private ResumeHiddenAndBlackAdapter mAdapter;
	
	/**
	 * Replaced on each initDate and passed to the adapter as the same list, so a row position in
	 * onItemClick indexes the friend that row shows.
	 */
	List<UserFriendModel> mDataArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resume_hid_and_black_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		// initView calls equals on mType, so the "type" extra has to be present.
		mType = this.getIntent().getStringExtra("type");
		initView();
		MainAct.context = this;
	}

	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate rebuilds the list and adapter every time the
		// activity resumes.
		initDate();
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back); // 回退键
		btn_topbar_login = (Button) this.findViewById(R.id.welcome_btn_login); // 注册键
		btn_topbar_login.setVisibility(View.GONE);
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		
		topbarTitle = (TextView) this.findViewById(R.id.welcome_topbar_title);
		if(mType.equals("3")){
			topbarTitle.setText("恢复隐藏好友");
		}else if(mType.equals("4")){
			topbarTitle.setText("移出黑名单");
		}
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(ResumeHiddenAndBlackActivity.this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(ResumeHiddenAndBlackActivity.this,
				btn_back);

		hidAndBlackListView = (ListView)findViewById(R.id.resume_hid_and_black_listview);
		hidAndBlackListView.setOnItemClickListener(this);
	}

	private void initDate() {
		// If the type is neither "3" nor "4", this empty list stays and the ListView shows no
		// rows.
		mDataArrays = new ArrayList<UserFriendModel>();
		if (mType.equals("3")) {
			mDataArrays = SQLiteDBManager.getInstance()
					.loadHiddenFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
		} else if (mType.equals("4")) {
			mDataArrays = SQLiteDBManager.getInstance()
					.loadBlackFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
		}
		mAdapter = new ResumeHiddenAndBlackAdapter(this,mDataArrays,hidAndBlackListView);
		hidAndBlackListView.setAdapter(mAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:
			// Back leads explicitly to PrivacySetupAct and closes this list.
			Intent it3 = new Intent(this,
						PrivacySetupAct.class);
				startActivity(it3);
				ResumeHiddenAndBlackActivity.this.finish();
			break;
		default:
			break;

		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int posion,
			long arg3) {
		Intent intent = new Intent(this, ResumeFriendInfoActivity.class);
		Bundle bundle = new Bundle();
		// The "firends" and "mType" keys are the ones ResumeFriendInfoActivity reads.
		bundle.putSerializable("firends", mDataArrays.get(posion));
		intent.putExtras(bundle);
		intent.putExtra("mType", mType);
		startActivity(intent);
		// The detail screen starts a new list after a change, so this instance is closed rather
		// than left beneath it.
		ResumeHiddenAndBlackActivity.this.finish();
	}

}
