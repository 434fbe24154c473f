/*
 * Collects app-wide constants in one class with no methods: request parameter keys and values,
 * page names, messaging host names, texts shown to the user, and a set of non-final static fields
 * that act as shared runtime state. The final fields are fixed when the class is first loaded. The
 * non-final ones (V_THEME_ID, imei, isRun, the screen, head and face sizes, version and
 * YOUMENG_TYPE) can be read and overwritten from anywhere, so every reader sees whatever value was
 * last assigned.
 */
package com.talnetra.aixun.common;

import android.os.Environment;

/**
 * Field initializers run once, when the class is first used. CACHE_STORE_PATH takes the external
 * storage directory at that moment and adds a trailing slash, so later file names can simply be
 * appended, and the directory is not looked up again afterwards.
 */
public class Constants {

    /**
     * cache file store path in the sd card
     */
    public static final String CACHE_STORE_PATH = Environment
            .getExternalStorageDirectory() + "/aixun/";

    /**
     * 如果是 1 则属于 男神主题，2:女神主题
     */
    public static int V_THEME_ID = 0;
    /**
     * V_THEME_ID starts at 0, the same value as V_THEME_ID_UNREG, so until code assigns 1 or 2 it
     * reads as the unregistered theme.
     */
    public static final int V_THEME_ID_M = 1;
    public static final int V_THEME_ID_W = 2;
    public static final int V_THEME_ID_UNREG = 0;

    /**
     * Constants Param
     */
    public static final String K_UID        = "uid";
    public static final String K_DEVICE_ID  = "devicetoken";
    /**
     * Same text as CommonString.ACTION, so either constant yields the same key string.
     */
    public static final String K_ACTION     = "action";
    public static final String V_ADD        = "add";
    public static final String V_FEED       = "feed";
    public static final String V_LOGIN      = "login";
    public static final String V_CHECK      = "check";
    public static final String V_HIDDEN     = "hidden";
    public static final String V_LOVE       = "love";
    public static final String K_COMMEND    = "commend";
    /**
     * V_URL_* values are relative page names with no leading slash, so appending one to ADDRESS,
     * which ends in a slash, gives a path with a single separator.
     */
    public static final String V_URL_COMMEND    = "commend.htm";
    public static final String V_ADDS    = "adds";
    public static final String V_ADDC    = "addc";
    public static final String V_FIND_FRIENDS    = "ffind";
	public static final String V_FIND_USER_INFO  = "find";
	public static final String V_UPDATE = "update";
	public static final String V_FRIEND_UPDATE = "fupdate";
	public static final String V_FIND_ALLFRIEDS = "finds";
	public static final String V_RECOMMENDS = "recommends";
	

    /**
     * SMS RESULT
     */
    public static final String K_RESULT_CODE    = "resultCode";
    public static final String K_RESULT_MAP     = "resultMap";
    public static final String V_ISUPDATE = "isUpdate";
    public static final String K_ISCHANGE = "isChange";

    /**
     * SMS Code Type
     */
    public static final String K_CODE_TYPE      = "type";
    /**
     * Code types, like V_SEX_M and V_SEX_F below, are digit strings rather than ints, so they must
     * be passed and compared as Strings.
     */
    public static final String V_CODE_TYPE_REG  = "1";
    public static final String V_CODE_TYPE_FORGET = "2";

    /**
     * Constants UserProfile Param
     */
    public static final String K_ACCOUNT    = "account";
    public static final String K_NUM        = "number";
    public static final String V_CODE       = "code";
    public static final String V_URL_ACCOUNT = "account.htm";
    public static final String V_URL_CODE   = "code.htm";
    public static final String K_NAME       = "name";
    public static final String K_PHONE      = "phone";

    public static final String K_NICKNAME   = "nickname";
    public static final String K_PASS       = "pass";
    public static final String K_SEX        = "sex";
    public static final String V_SEX_M      = "1";
    public static final String V_SEX_F      = "0";
    public static final String K_REGION     = "region";
    public static final String K_THEME      = "theme";
    public static final String K_MOOD       = "mood";
    public static final String K_PHOTO      = "photo";
    public static final String K_FRIENDS      = "firends";
    public static final String K_SIGN      = "sign";
    public static final String K_FRIENDLIST      = "firendList";

    /**
     * K_ISMESSAGE and K_IS_MESSAGE hold different strings; the ismessage text is also a column
     * name in the UserFriend table that DBHelper creates.
     */
    public static final String K_ISMESSAGE      = "ismessage";
    public static final String K_IS_MESSAGE      = "message";
    public static final String K_IS_SHAKE      = "shake";
    public static final String K_IS_SOUND      = "sound";
    public static final String K_DISTURB_TIME      = "disturbTime";

    public static final String K_LAST_LOGIN_TIME      = "lastLoginTime";
	public static final String K_REGISTER_TIME      = "registerTime";

    public static final String K_STATE      = "state";
    public static final String K_MY_STATE      = "mystatestate";
    public static final String K_FRIEND_STATE      = "firend_state";


    public static final String K_VERSION    = "version";
    public static final String K_FROM       = "from";

    /**
     * Constants Friend Param
     */
    public static final String V_URL_FRIEND = "firend.htm";
    public static final String K_TO         = "to";
    public static final String K_FRIEND_NAME= "firend_name";
    public static final String K_FRIEND_PHONE= "firend_phone";
    public static final String K_PHONE_LOCATION= "location";

    /**
     * Constants Msg Param
     */
    public static final String V_URL_MSG    = "message.htm";
    public static final String K_CONTENT    = "content";
    
    /**
     * Constants Feedback Param
     */
    public static final String V_URL_FEEDBACK    = "feedback.htm";
    
    /**
     * Constants url
     */
    public static final String V_URL_GET_PHOTO    = "";
    
	/**
	 * android 区分应用平台
	 */
    public static final String DEVICE_TOKEN = "android";
    /**
     * The two timeouts are separate constants that happen to share the value 10000, so either can
     * be changed without affecting the other.
     */
    public static final int READ_TIMEOUT = 10000;
    public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * imei and isRun are mutable shared state; isRun begins as true and keeps that value until
     * some code assigns it.
     */
    public static String imei="";
    public static boolean isRun = true;
    
    /**
     * 手机屏幕宽度
     */
    public static int screen_width ;

    /**
     * 手机屏幕高度
     */
    public static int screen_height ;
    
    /**
     * 版本号
     */
    public static String version = "1.7.0";
    
    /**
     * 大头像宽度
     */
    public static int large_head_width;
    
    /**
     * 大头像高度
     */
    public static int large_head_height;
    
    /**
     * 小头像宽度
     */
    public static int small_head_width;
    
    /**
     * 小头像高度
     */
    public static int small_head_height;
    
    /**
     * 涂鸦宽度
     */
    public static int paint_size;
    
    public static String YOUMENG_TYPE = "";
    
    /**
     * Like the screen and head sizes above, these ints have no initializer and read 0 until
     * assigned, so any sizing done before assignment sees zero.
     */
    public static int chat_face_width;
    
    public static int chat_face_height;
    
    /**
     * Each send code is two numbers joined by an underscore. They are declared out of numeric
     * order (2_3 comes after 2_6), so look a code up by its value, not by its position.
     */
    public static final String V_SEND_HLOVE = "1_1";
    
    public static final String V_SEND_HL_GIVE_HE_TIPS = "1_2";
    
    public static final String V_SEND_HL_GIVE_HE_MORE_TIPS = "1_5";
    
    public static final String V_SEND_HL_SHOW_LOVE = "1_7";
    
    public static final String V_SEND_I_GUESS_IS_HIM = "2_2";
    
    public static final String V_SEND_AGAIN_REGIVETIPS = "2_4";
    
    public static final String V_SEND_AGAIN_MORE_REGIVETIPS = "2_6";
    
    public static final String V_SEND_TO_ME_BIAOBAI = "2_3";
    
    public static final String V_SET_PASS_LOGOUT = "yes";
    
    /**
     * DOMAIN is HOST with a leading @, so appending DOMAIN to a user name forms a full messaging
     * address; keep the two in step if the host changes.
     */
    public static final String DOMAIN = "@messenger.example";
    
    /**
     * MESSAGE_DELAY further down is the XMPP delayed-delivery namespace, which a server attaches
     * to messages it held while the recipient was offline.
     */
    public static final String HOST = "messenger.example";
    /**
     * 离线消息标记
     */
    public static final String MESSAGE_DELAY = "urn:xmpp:delay";
    
    /**
     * From here on, most fields are Chinese texts shown to the user. The exceptions are SMSNum,
     * ADDRESS and server, which hold connection details.
     */
    public static final String CONNECT_FAIL = "无法连接网络，请检查您的网络设置后再试";
    
    public static final String UNREGIST = "该手机号尚未注册，请先选择喜欢的TA后注册";
    
    public static final String NUM_NULL = "请输入你的学号";
    
    public static final String REFERRER_NULL = "请输入推荐人手机号";
    
    public static final String SUNMIT_SUCCESS = "提交成功";
    
    public static final String SUBMIT_FAIL = "提交失败";
    
    public static final String SMSNum = "106900000000";
    
    /**
     * ADDRESS carries scheme, host, port and a trailing slash, while server holds only a scheme
     * prefix. The two are independent constants, so changing one leaves the other as it is.
     */
    public static final String ADDRESS = "http://messenger.example:8080/";
    
    public static final String server = "http://";
    
    public static final String CONNECT_RE = "无法连接网络，消息无法送出，请稍后再试";
    
    public static final String NO_SEND = "TA尚未答复，请耐心等待";
    
    public static final String SUBMIT_CONTENT_NULL = "提交内容不能为空";
    
    public static final String SETUP_FAIL = "设置失败";
    
    public static final String SETUP_SUCCESS = "设置成功";
    
    public static final String SUBMIT_WAIT = "提交成功，请耐心等待TA的回复";
    
    public static final String MATCH = "你们已经配对成功，可以直接聊天啦";

}
