/*
 * Declares the storage operations the app uses for user profiles, friends, mails, chat records and
 * received message ids, and makes one concrete implementation reachable through a static accessor.
 * A subclass registers itself just by being constructed, because the protected constructor stores
 * this in the static field, and getInstance then returns that object. An implementation must
 * therefore be constructed before the first getInstance call, and each later construction replaces
 * the one stored before it.
 */
package com.talnetra.aixun.db;

import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.models.UserMailModel;
import com.talnetra.aixun.view.mail.MyMailInfo;

import java.util.List;

/**
 * 用于数据库操作接口
 */
public abstract class DBManager {
    /**
     * 自身存在一个单例
     */
    private static DBManager ourInstance;

    /**
     * 获取单例
     */
    public static DBManager getInstance() {
        // Returns null until some subclass has been constructed.
        return ourInstance;
    }

    /**
     * 将自身设为单例
     */
    protected DBManager() {
        // Overwrites the field without checking, so the most recently constructed subclass is the
        // one getInstance returns.
        ourInstance = this;
    }

    //--------------------------用户信息-------------------------------------------//
    //添加一个用户

    public abstract void addUser(CurrentUserInfo user);

    //删除一个用户
    public abstract void delUser(String phoneNum);

    //查询所有用户
    public abstract List<CurrentUserInfo> loadUsers();

    //查询单个用户信息
    public abstract CurrentUserInfo loadUser(String phoneNum);

    /**
     * Takes the same phoneNum argument as loadUser, but returns a list of CurrentUserInfo instead
     * of a single object.
     */
    public abstract List<CurrentUserInfo> loadEndUser(String phoneNum);

    //-------------------------信件相关操作-----------------------------------------//
    //添加一封邮件
    public abstract void addUserMail(UserChatModel mail);
    //添加一条聊天记录
    public abstract void addChatRecord(UserChatModel userChatModel);
    //删除一封邮件
    public abstract void delUserMail(UserMailModel mail);
   // 删除一串邮件
    public abstract void delUserMails(List<UserMailModel> mails);
    //获取某封邮件
    public abstract UserMailModel loadUserMail(String mailId);
    //获取一串邮件
    public abstract List<MyMailInfo> loadUserMails(String owner);
    //获取未读邮件
    public abstract MyMailInfo loadUserMailsUnreadNum(String owner);

    //application 首页----------------------------------------------------
    //获取系统通知的内容
    public abstract List<MyMailInfo> loadUserSystemAllMails(String owner);
    /**
     * Returns one MyMailInfo for the owner, while loadUserSystemAllMails returns a list. The match
     * and love pairs below have the same shape.
     */
    public abstract MyMailInfo loadUserSystemMails(String owner);
    //获取匹配配对的内容
    public abstract List<MyMailInfo> loadUserMatchAllMails(String owner);
    public abstract MyMailInfo loadUserMatchMails(String owner);
    //获取表白信的内容
    public abstract List<MyMailInfo> loadUserLoveAllMails(String owner);
    public abstract MyMailInfo loadUserLoveMails(String owner);

    //----------------------好友操作----------------------------------------------
    /**
     *获取黑名单好友
     */
    public abstract List<UserFriendModel> loadBlackFriends(String owner);

    /**
     * 获取隐藏好友
     */
    public abstract List<UserFriendModel> loadHiddenFriends(String owner);
    //添加好友
    public abstract void addFriend(UserFriendModel friend);
    //批量添加好友
    public abstract void addFriends(List<UserFriendModel> friends,String owner);
    //删除好友
    public abstract void delFriend(String owner, String friendPhone);
    //批量删除好友
    public abstract void delFriends(List<UserFriendModel> friends, String owner);

    //更改好友的备注名
    public abstract void updateFriendMeName(String owner, String friendPhone, String name);
    //更改我对好友的状态
    public abstract void updateFriendMeTofriendState(String owner, String friendPhone, String state);
    /**
     * The second parameter is named friend rather than friendPhone, but it sits in the same
     * position, between owner and state, as in the neighbouring update methods.
     */
    public abstract void updateFriendIsMessage(String owner,String friend,String state);
    //更改好友关注我的身份
    public abstract void updateFriendFriendToMeState(String owner, String friendPhone,String state);

    //查询好友
    public abstract UserFriendModel loadFriend(String owner,String friendPhone);
    //查询多个
    public abstract List<UserFriendModel> loadFriends(String owner);
    //将接受到的消息设为已读

    public abstract void  updateFriendMailIsRead(String mailId);
    //删除数据库的所有朋友
    public abstract void delAllFriends(String owner);


    //-----------------------------聊天信息-------------------------------------
    //添加一组邮件
    public abstract void addUserMails(List<UserMailModel> userMailModels);
    //一次添加一组邮件
    public abstract void addUserMails(List<UserMailModel> userMailModels, String Owner);
    //查询所有对话列表
    public abstract List<MyMailInfo> loadUserTalkerAllMails(String owner, String talker);
    //删除owner的talker的一串mails
    public abstract void delTalkerAllMails(String owner, String talker);
    //更改owner与talker的聊天记录
    public abstract void updataChatRecords(String owner,String talker);
    //查找某个人的所有聊天信息
    public abstract List<UserChatModel> loadChatRecords(String owner,String talker,String offset);
    /**
     * This takes only a chatId and no owner, unlike delFriendAllChatRecords, so it is not limited
     * to one owner's records.
     */
    public abstract void delFriendSingleChatRecords( String chatId);
    /**
     * Limited to one owner and one friend, unlike delFriendSingleChatRecords, which takes only a
     * chatId.
     */
    public abstract void delFriendAllChatRecords(String owner, String friend);
    /**
     * The two parameters match the owner and messageId columns of the XmppMessageID table created
     * by DBHelper.
     */
    public abstract void addXmppMessageId(String owner,String messageId);
    /**
     * Returns a boolean for an owner and messageId pair, the same two values that addXmppMessageId
     * takes.
     */
    public abstract boolean isHaveXmppMessageId(String owner,String messageId);
    /**
     * Takes only the owner, so it spans every talker, unlike loadChatRecords, which also needs a
     * talker and an offset passed as a String.
     */
    public abstract List<UserChatModel> loadOwnerChatRecords(String owner);
    /**
     * Despite the name, this returns a list of UserChatModel rather than a number.
     */
    public abstract List<UserChatModel> loadOwnerChatUnReadNum(String owner);
    /**
     * Takes only the owner, the widest of the chat-record deletes; the others narrow by friend or
     * by chatId.
     */
    public abstract void delOwnerAllChatRecords(String owner);
    /**
     * Takes only a mailId; no talker is passed despite the name.
     */
    public abstract void delTalkerSingleMails(String mailId);


}
