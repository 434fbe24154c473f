/*
 * Edits the remark name of one contact, saving it to the server first and to the local database
 * second. onCreate reads the contact from the "firends" extra, and initView fills the edit box
 * with the current name. initView also attaches a watcher that trims off characters
 * AiXunUtil.checkName rejects. Save checks the text is non-empty, signs the two phone numbers and
 * sends an update with the field key "firend_name". On result "0", bizSuccess writes the name with
 * DBManager and closes the screen.
 */
package com.talnetra.aixun.view.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 设置备注名称
 *
 */
public class FriendSetNameActivity extends Activity implements View.OnClickListener,
        BizResultReceiver {
    /**
     * Request ID passed to BizFindFriends and matched in the callbacks.
     */
    private static final int BIZ_ID_UPDATA_FRIENDS = 10000;
    private EditText nameEditText;
    private Button btn_back, btn_setting;
    private TextView topbarTitle;
    private UserFriendModel friend;
    private RelativeLayout topbarBG;

    String friendPhone;//好友手机
    /**
     * Sent as the name of the field to update in doUpdateFriend.
     */
    String key = "firend_name";
    String value = "";

    private ViewUtils viewUtils = new ViewUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_set_name_act);
        ApplicationGlobalInfo.instance().addActivity(this);
        friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
        // Cached phone, used for the sign, the update request and the local database update.
        friendPhone = friend.getFriendPhone();
        initView();
        MainAct.context = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        btn_back = (Button) findViewById(R.id.welcome_btn_back);
        btn_setting = (Button) findViewById(R.id.welcome_btn_login);
        topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
        btn_setting.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);

        viewUtils.setUpTopbarBG(this, topbarBG);
        viewUtils.setUpTopLeftBackBtn(this, btn_back);

        topbarTitle.setText("备注名");
        btn_back.setText("返回");
        btn_setting.setText("保存");
        btn_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_btn_blue));
        nameEditText = (EditText) findViewById(R.id.friend_set_name_edittext);//备注名
        // The box starts with the current name, so Save can succeed without any edit.
        nameEditText.setText(friend.getFriendName());

        nameEditText.addTextChangedListener(etNameChangedListener);
    }

    /**
     * nameEditText限制输入
     */
    TextWatcher etNameChangedListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            int len = editable.length();
            // Empty text is never passed to checkName, so clearing the box is always allowed.
            if (len > 0) {
                if (!AiXunUtil.checkName(s.toString())) {
                    // This removes the single character before the cursor, which is taken to be
                    // the one just typed, or the last one when none is before the cursor. The
                    // deletion fires this watcher again, so characters keep being removed until
                    // checkName accepts the text or it is empty.
                    int end = nameEditText.getSelectionEnd() > 0 ? nameEditText.getSelectionEnd() : len;
                    // Example: text "ab#" with the cursor at 3 gives end 3, and delete(2, 3)
                    // leaves "ab". With the cursor at 0 and length 3, end falls back to 3 and the
                    // last character goes.
                    s.delete(end - 1, end);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_back://返回
                finish();
                break;
            case R.id.welcome_btn_login://"保存"
                // checkInput only rejects empty text; character rules are applied while typing.
                if (checkInput()) {
                    // The sign is built from the current user's phone and the friend's phone only,
                    // not from the new name.
                    String signStr = ApplicationUtil.getInstance().makeSign(
                            CurrentUserInfo.getUserInfo().getPhoneNum(),
                            friendPhone);
                    BizFindFriends findFriends = new BizFindFriends(this, BIZ_ID_UPDATA_FRIENDS, null);
                    // The name is read from the box here and read again in bizSuccess, not stored
                    // in between.
                    findFriends.doUpdateFriend(null, CurrentUserInfo.getUserInfo()
                            .getPhoneNum(), friendPhone, signStr, key, nameEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求
     */
    @Override
    public void bizStarted(int bizID) {
        switch (bizID) {
            case BIZ_ID_UPDATA_FRIENDS:
                break;

            default:
                break;
        }
    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        BizFindsFriendsModel bizFindsFriendsModel;
        switch (bizID) {
            case BIZ_ID_UPDATA_FRIENDS:
                bizFindsFriendsModel = (BizFindsFriendsModel) model;
                // A non-"0" result shows no message and leaves the screen open with the edited
                // text.
                if ("0".equals(bizFindsFriendsModel.getResultCode())) {
                    // The local name changes only after the server returns "0", so a rejected
                    // update leaves the stored name as it was.
                    DBManager.getInstance().updateFriendMeName(CurrentUserInfo.getUserInfo().getPhoneNum()
                            , friendPhone, nameEditText.getText().toString());
                    Toast.makeText(FriendSetNameActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizErrorModel erorr) {
        // A failed update does nothing, so the screen stays open and Save can be pressed again.
        switch (bizID) {
            case BIZ_ID_UPDATA_FRIENDS:
                break;
            default:
                break;
        }
    }

    @Override
    public void connectError(int bizID, ConnectionError erorr) {
        // Connection errors are handled the same way, with no message shown.
        switch (bizID) {
            case BIZ_ID_UPDATA_FRIENDS:
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入项填写情况
     */
    private boolean checkInput() {
        // Returns true only when StringUtil.isStrEmpty reports the text as non-empty; otherwise a
        // toast is shown and false is returned.
        boolean b = false;
        if (StringUtil.isStrEmpty(nameEditText.getText().toString())) {
            Toast.makeText(this, "提交内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            b = true;
        }
        return b;
    }
}
