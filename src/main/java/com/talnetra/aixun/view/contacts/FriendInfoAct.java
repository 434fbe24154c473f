/*
 * Shows one contact's profile and offers actions that depend on the relationship state and sex
 * stored for that contact. onCreate takes only the phone number from the intent extra and reloads
 * the full record from the local database. initView then picks which buttons, icons and rows are
 * visible, and initData fills in the text. Clicks either open other activities or start network
 * requests. Those requests report back through the BizResultReceiver callbacks, told apart by the
 * two request IDs. The progress dialog pd is created for the hidden-love send and closed by
 * whichever callback answers it.
 */
package com.talnetra.aixun.view.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizAddFriendsModel;
import com.talnetra.aixun.models.BizMailModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizAddFriends;
import com.talnetra.aixun.net.biz.BizSRMails;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.chat.SingleUserChatAct;
import com.talnetra.aixun.view.hiddenlove.MyHLoverAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.ShareActivity;

import org.json.JSONException;

/**
 * 好友详细资料
 *
 */
public class FriendInfoAct extends Activity implements View.OnClickListener,
        BizResultReceiver {
    /**
     * Request IDs are passed to the Biz objects when a request is made and switched on in
     * bizSuccess, bizFailed and connectError to tell the answers apart.
     */
    private static final int BIZ_ID_SEND_HLOVE = 10000;
    private static final int BIZ_ID_ADD_FRIENDS = 10001;
    private TextView topbarTitle;
    private ImageView fsexicon;
    private LinearLayout moodLL;//心情
    private RelativeLayout phoneRL;//手机号
    private Button btn_back, btn_setting;
    private TextView fname, fqianming, fphone, fregion;
    private ImageView fusericon;
    /**
     * Holds the record reloaded from the database in onCreate, not the object that came in the
     * intent.
     */
    private UserFriendModel friend;
    private Button btn_start_chat, btn_myHlove_he, btn_show_he,
            btn_recommend;
    private ProgressBar pb;
    private RelativeLayout topbarBG;
    private ViewUtils viewUtils = new ViewUtils();

    private String friendPhone = "";
    /**
     * Only assigned in the non-"0" hidden-love branch of onClick, so it is null until the first
     * such send.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_friend_info_act);
        friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
        // Only the phone is kept from the extra. The next statement replaces friend with the
        // stored record, looked up by the current user's phone and this phone, so every later read
        // uses database values.
        friendPhone = friend.getFriendPhone();

        /**
         * 刷新好友信息
         */
        friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(),
                friendPhone);
        MainAct.context = this;
        ApplicationGlobalInfo.instance().addActivity(this);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page resume to the Umeng analytics agent; onPause sends the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        btn_back = (Button) this.findViewById(R.id.welcome_btn_back);
        btn_setting = (Button) this.findViewById(R.id.welcome_btn_login);
        btn_back.setOnClickListener(this);
        btn_setting.setOnClickListener(this);

        btn_back.setText("好友");
        // The right-hand top button shows no text, only the dot background, and opens the friend
        // settings screen.
        btn_setting.setText("");
        btn_setting.setBackgroundResource(R.drawable.top_right_btn_dot_w);
        topbarTitle = (TextView) this.findViewById(R.id.welcome_topbar_title);
        topbarTitle.setText("详细资料");
        topbarBG = (RelativeLayout) this.findViewById(R.id.welcome_topbar_bg);

        viewUtils.setUpTopbarBG(this, topbarBG);
        viewUtils.setUpTopLeftBackBtn(this, btn_back);
        viewUtils.setUpTopRightFriendSet(this, btn_setting);

        fname = (TextView) this.findViewById(R.id.contacts_friend_info_name);
        fregion = (TextView) this
                .findViewById(R.id.contacts_friend_info_region);
        fqianming = (TextView) this
                .findViewById(R.id.contacts_friend_info_qianming_content);
        fsexicon = (ImageView) this
                .findViewById(R.id.contacts_friend_info_sex_icon);
        fusericon = (ImageView) this
                .findViewById(R.id.contacts_friend_info_user_icon);
        fphone = (TextView) this.findViewById(R.id.contacts_friend_info_phone);
        moodLL = (LinearLayout) this.findViewById(R.id.mood_ll);
        phoneRL = (RelativeLayout) this.findViewById(R.id.phone_rl);
        pb = (ProgressBar) this.findViewById(R.id.contacts_friend_info_PB);
        // Shown while the header image is set up; both branches at the end of initView hide it
        // again.
        pb.setVisibility(View.VISIBLE);

        btn_start_chat = (Button) this
                .findViewById(R.id.contacts_friend_info_btn_start_chat);
        btn_myHlove_he = (Button) this
                .findViewById(R.id.contacts_friend_info_btn_hlove_he);
        btn_show_he = (Button) this
                .findViewById(R.id.contacts_friend_info_btn_show_hlove);
        btn_recommend = (Button) this
                .findViewById(R.id.contacts_friend_info_btn_recommend_to_ta);//推荐给TA
        btn_start_chat.setOnClickListener(this);
        btn_myHlove_he.setOnClickListener(this);
        btn_show_he.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);

        // States "0" and "1" hide chat and settings; any other value, including null, counts as
        // already a friend. In that branch recommend visibility is left to the sex checks below.
        if ("0".equals(friend.getMeToFriendState())
                || "1".equals(friend.getMeToFriendState())) {//未申请好友 或 等待回复
            btn_start_chat.setVisibility(View.GONE);
            btn_myHlove_he.setVisibility(View.VISIBLE);
            btn_recommend.setVisibility(View.VISIBLE);
            btn_show_he.setVisibility(View.GONE);
            btn_setting.setVisibility(View.GONE);
        } else {//已经是好友
            btn_start_chat.setVisibility(View.VISIBLE);
            btn_myHlove_he.setVisibility(View.GONE);
            btn_show_he.setVisibility(View.GONE);
            btn_setting.setVisibility(View.VISIBLE);
        }

        // Only state "0" relabels the hidden-love button; state "1" keeps the layout's text.
        if ("0".equals(friend.getMeToFriendState())) {
            btn_myHlove_he.setText("快来找我");
        }

        // The sex checks run after the state checks and can override recommend visibility. For
        // example, state "0" with sex "1" ends with recommend hidden, even though the branch above
        // showed it.
        if ("1".equals(friend.getSex())) {
            fsexicon.setImageDrawable(getResources().getDrawable(
                    R.drawable.friend_icon1));
            fusericon.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_m));
            btn_recommend.setVisibility(View.GONE);
        } else {
            if ("0".equals(friend.getSex())) {
                fsexicon.setImageDrawable(getResources().getDrawable(
                        R.drawable.friend_icon0));
                fusericon.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_w));
                //女生不能推荐给TA
                btn_recommend.setVisibility(View.GONE);
            } else {//不知道
                // Any sex other than "1" or "0", including null, hides the sex icon, region and
                // mood rows and shows recommend.
                fsexicon.setVisibility(View.GONE);
                fregion.setVisibility(View.GONE);
                fusericon.setImageDrawable(getResources().getDrawable(R.drawable.default_friend_head_i));
                moodLL.setVisibility(View.GONE);//心情
                // With the mood row hidden, the phone row switches to a different background
                // drawable.
                phoneRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_content_bg0));
                btn_recommend.setVisibility(View.VISIBLE);
            }
        }

        LDebug.d("", "头像地址----->" + friend.getPhoto());
        // When the photo is null, the default head chosen above stays in place.
        if(friend.getPhoto()!=null) {
            ImageManager2.from(this).displayImage(fusericon,
                    friend.getPhoto(), -1, Constants.large_head_width, Constants.large_head_height);
            pb.setVisibility(View.GONE);
        }else{
            pb.setVisibility(View.GONE);
        }
    }

    private void initData() {
        fname.setText(friend.getFriendName());
        fphone.setText(friend.getFriendPhone());
        fregion.setText(friend.getRegion());
        String mood = friend.getMood();
        // Inserts a single line break after the ninth character. For example, "abcdefghijkl" (12
        // chars) becomes "abcdefghi\njkl"; a 20-char mood becomes 9 chars, a newline, then 11
        // chars. Null or short moods are set unchanged.
        if (mood != null && mood.length() > 9) {
            mood = mood.substring(0, 9) + "\n" + mood.substring(9, mood.length());
        }
        fqianming.setText(mood);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_back://返回
                finish();
                break;
            case R.id.welcome_btn_login://"个性设置"
                // Passes the friend under the same "firends" key that this activity reads in
                // onCreate.
                Intent it1 = new Intent(this, FriendSettingAct.class);
                Bundle extras1 = new Bundle();
                extras1.putSerializable("firends", friend);
                it1.putExtras(extras1);
                startActivity(it1);
                break;
            case R.id.contacts_friend_info_btn_start_chat://开始交谈
                Intent it = new Intent(this, SingleUserChatAct.class);
                Bundle extras = new Bundle();
                extras.putSerializable("firends", friend);
                it.putExtras(extras);
                startActivity(it);
                // This screen closes after opening the chat, so going back from the chat skips it.
                finish();
                break;
            case R.id.contacts_friend_info_btn_hlove_he://给他发送隐爱
                // State "0" only opens ShareActivity with the "friendInfoActUnreg" flag and sends
                // nothing. Other states send a hidden-love request from the current user's phone
                // to this friend's phone, along with the user's implicity pass.
                if(friend.getMeToFriendState().equals("0")){
                    Intent intent = new Intent(FriendInfoAct.this, ShareActivity.class);
                    intent.putExtra("friendInfoActUnreg", true);
                    startActivity(intent);
                }else {
                    pd = ViewerUtil.getProgressDialog(FriendInfoAct.this, "正在发送消息.....");
                    pd.show();
                    BizSRMails SRMail = new BizSRMails(this, BIZ_ID_SEND_HLOVE, null);
                    SRMail.doSendHLRequest("hidden", CurrentUserInfo.getUserInfo()
                                    .getPhoneNum(), friend.getFriendPhone(), "1_1", "",
                            CurrentUserInfo.getUserInfo().getImplicity_pass());
                }
                break;
            case R.id.contacts_friend_info_btn_recommend_to_ta://推荐给TA
                recommendDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void bizStarted(int bizID) {
        switch (bizID) {
            default:
                break;
        }
    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        BizAddFriendsModel bizAddFriendsModel;
        switch (bizID) {
            case BIZ_ID_SEND_HLOVE:
                // pd was created and shown in onClick just before this request was sent.
                pd.cancel();
                BizMailModel mailModel = (BizMailModel) model;
                if ("0".equals(mailModel.getResultCode())) {
                    Toast.makeText(this,
                            "提交成功，请耐心等待TA的回复", Toast.LENGTH_SHORT).show();
                } else {
                    ViewerUtil.showTipDialog(FriendInfoAct.this,
                            CheckResultCode.getIntance().messageCheck(mailModel.getResultCode()));
                }
                // ShareActivity opens with the "friendInfoAct" flag whatever result code came
                // back.
                Intent intent = new Intent(FriendInfoAct.this, ShareActivity.class);
                intent.putExtra("friendInfoAct", true);
                startActivity(intent);
                break;
            case BIZ_ID_ADD_FRIENDS:
                bizAddFriendsModel = (BizAddFriendsModel) model;
                // Only "0" counts as success and closes the screen. Other codes are turned into a
                // message by CheckResultCode.firendCheck and the screen stays open.
                if ("0".equals(bizAddFriendsModel.getResultCode())) {
                    Toast.makeText(this, "推荐成功，感谢你的支持！", Toast.LENGTH_LONG).show();
                    FriendInfoAct.this.finish();
                } else {
                    // the progress dialog exists only after a hidden-love request
                    if (pd != null) {
                        pd.cancel();
                    }
                    ViewerUtil.showTipDialog(FriendInfoAct.this,
                            CheckResultCode.getIntance().firendCheck(bizAddFriendsModel.getResultCode()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizErrorModel erorr) {
        // Only a failed hidden-love send is handled; a failed recommend is ignored here.
        switch (bizID) {
            case BIZ_ID_SEND_HLOVE:
                pd.cancel();
                ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
                break;
            default:
                break;
        }
    }

    @Override
    public void connectError(int bizID, ConnectionError erorr) {
        // Runs for either request ID. A recommend can fail before any hidden-love send has created
        // pd, hence the null check.
        if (pd != null) {
            pd.cancel();
        }
        ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
    }

    /**
     * 推荐给Ta
     */
    public void recommendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("推荐给TA，将以你的名义向你的好友推荐爱讯");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing is sent until the user confirms; the negative button only closes the
                // dialog.
                BizAddFriends addFriends = new BizAddFriends(FriendInfoAct.this, BIZ_ID_ADD_FRIENDS, null);
                // The shared friend list in ApplicationGlobalInfo is cleared, then
                // MyHLoverAct.saveToList gets this friend's name and phone. The list is then
                // passed to recommendFriends, so the request carries whatever saveToList has left
                // in it.
                ApplicationGlobalInfo.instance().getFriendList().clear();
                try {
                    MyHLoverAct.saveToList(friend.getFriendName(),
                            friend.getFriendPhone());
                } catch (JSONException e) {
                    // A JSONException is only printed, and the recommend request is still sent.
                    e.printStackTrace();
                }
                addFriends.recommendFriends(null, CurrentUserInfo.getUserInfo().getPhoneNum()
                        , ApplicationGlobalInfo.instance().getFriendList());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
