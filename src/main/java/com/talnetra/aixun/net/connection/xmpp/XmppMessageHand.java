/*
 * Handles incoming XMPP messages whose body is a JSON object. messageHand first calls
 * messageManage, which skips packet IDs it has already stored and otherwise, by the "type" field,
 * writes the message to the chat table or the mail table, updates friend-state records, or flags
 * an app update. messageHand then loads the sender's friend record and sends a "8_2" receipt for
 * non-delayed packets. If the app is in the background, it posts a status-bar notification unless
 * the user's do-not-disturb hours cover the current hour. The instance fields chat and friend
 * carry state from messageHand into sendNotification and sendMessageReceipt, so those two only
 * work after messageHand has filled them.
 */
package com.talnetra.aixun.net.connection.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talnetra.aixun.R;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.SoundManager;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.view.mail.MyMailInfo;
import com.talnetra.aixun.view.main.MainAct;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMPP消息处理类
 */
public class XmppMessageHand {
	/**
	 * Set by sendNotification to unread chats plus unread mails, e.g. chat "3" and mail "2" give
	 * 5.
	 */
	public static int messageNum = 0;
	private Chat messageChat;
	private UserChatModel chat;
	private UserFriendModel friend;
	/**
	 * Shared static scratch record, overwritten by every friend-state lookup in messageManage.
	 */
	private static UserFriendModel tempFriend = new UserFriendModel();
	
	static BizResultReceiver receiver;
	private static String tag = XmppMessageHand.class.getName();
	public void messageHand(Message message) {
		try {
			chat = new UserChatModel();
			// messageManage fills chat in place; for an already-seen packet only the message ID is
			// set, so the friend lookup below runs with whatever talker the fresh model holds.
			messageManage(chat,message);
			friend = new UserFriendModel();
			//根据好友手机查询好友是否屏蔽和免打扰
			friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker());
			// Packets carrying the XMPP delayed-delivery extension get no receipt; repeats that
			// are not delayed still do, because sendMessageReceipt only needs the ID.
			if (message.toXML().indexOf("urn:xmpp:delay")==-1) {
				sendMessageReceipt();
			}
			// 判断是否后台运行
			boolean isBlackRunning = AiXunUtil.isBackgroundRunning(MainAct.context);
			if (isBlackRunning) {
				// 判断是否免打扰
				String disturbTime = CurrentUserInfo.getUserInfo().getDisturbTime();
				// "0" means do-not-disturb is off; otherwise the value is
				// "startHour,durationHours" as parsed by isDotTime, and a notification goes out
				// only outside that window and only when the new-message setting is "1".
				if(!"0".equals(disturbTime))
				{
					if(!isDotTime(disturbTime)){
						if("1".equals(CurrentUserInfo.getUserInfo().getIsNewMsg())){
							sendNotification();
						}
					} 
				} else {
					if("1".equals(CurrentUserInfo.getUserInfo().getIsNewMsg())){
						sendNotification();
					}
				}
			}else{
				
				if(!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getIsNewMsg())){
					if("1".equals(CurrentUserInfo.getUserInfo().getIsNewMsg())){
					}
				}
			}	
		} catch (Exception e) {
			// Failures here, such as a do-not-disturb value without a comma, stop the rest of the
			// handling, but rows already written by messageManage stay.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 发送通知(有免打扰)
	 */
	public void sendNotification() {
		// A friend isMessage of "0" mutes notifications for that sender; an unknown sender (null
		// friend) is still notified.
		if(friend == null || !"0".equals(friend.getIsMessage())){
			int messageNum = 0;
			// The unread counts come from the first row of each query; an empty count string adds
			// nothing.
			List<UserChatModel> list = SQLiteDBManager.getInstance().loadOwnerChatUnReadNum(CurrentUserInfo.getUserInfo().getPhoneNum());
			if(!StringUtil.isStrEmpty(list.get(0).getUnReadNum())){
				messageNum =  Integer.parseInt(list.get(0).getUnReadNum());
			}
			MyMailInfo myMail = SQLiteDBManager.getInstance().loadUserMailsUnreadNum(CurrentUserInfo.getUserInfo().getPhoneNum());
			if(!StringUtil.isStrEmpty(myMail.getUnReadNum())){
				messageNum +=  Integer.parseInt(myMail.getUnReadNum());
			}
			XmppMessageHand.messageNum=messageNum;
			NotificationManager mNotificationManager = (NotificationManager) MainAct.context.getSystemService(Context.NOTIFICATION_SERVICE);// 通知系统
			int icon = R.drawable.icon;// 通知icon，应用图标
			CharSequence tickerText = "";// 状态栏显示值
			CharSequence contentTitle = "";// 标题
			CharSequence contentText = "你有新的消息";// 内容
			if (friend!= null && friend.getFriendName() != null) {// 发送方
				contentTitle = friend.getFriendName();
				tickerText = friend.getFriendName() + "发来1条消息";
			}
			// Type tests use "contains", and a later match replaces the friend-name title. For
			// example, type "9_3" gives the match-message title even if the sender is a known
			// friend.
			if (chat.getType().indexOf("2_") != -1) {
				contentTitle = "爱情通知";
				tickerText = "你收到1条爱情通知";
			}else if (chat.getType().indexOf("9_") != -1) {
				contentTitle = "配对消息";
				tickerText = "你收到1条配对消息";
			}else if ("4".equals(chat.getType())){
				contentTitle = "系统消息";
				tickerText = "你收到1条系统消息";
			}
			long when = System.currentTimeMillis();// 通知产生的时间
			Notification notification = new Notification(icon, tickerText, when);
			Intent notificationIntent = new Intent(MainAct.context, MainAct.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(MainAct.context, 0, notificationIntent, 0);// 设置PendingIntent
			notification.setLatestEventInfo(MainAct.context, contentTitle, contentText, contentIntent);// 设置通知
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Because the ID is always 1, each new notification replaces the previous one instead
			// of stacking.
			mNotificationManager.notify(1, notification);// 使用NotificationManager来发出通知，通知ID固定为1
		}
	};
	
	/**
	 * 消息过滤处理方法
	 * @param message
	 */
	public static void messageManage(UserChatModel chat,Message message) {
		try {
			LDebug.d(tag, "xmpp收到的消息id"+message.getPacketID());
			// getBody must hold a JSON object; a parse error or a missing required key jumps to
			// the catch below, before anything later in that branch is stored.
			JSONObject jobj = new JSONObject(message.getBody().toString());
			// A packet ID already recorded for this user is treated as a duplicate: only the ID is
			// copied, so messageHand can still send a receipt, and nothing is stored again.
			if(SQLiteDBManager.getInstance().isHaveXmppMessageId(CurrentUserInfo.getUserInfo().getPhoneNum(),message.getPacketID()))	{
				chat.setChatMessageId(message.getPacketID());
				return;
			}else{
				String typeStr = jobj.getString("type");;
				Type mType = Type.getMessageType(typeStr);
				chat.setChatMessageId(message.getPacketID());
				switch (mType) {
	
				// Plain chat requires "time", "message" and "from"; it goes to the chat table, and
				// its packet ID is recorded so a resend is ignored.
				case MESSAGE_TYPE_CHAT_1:
						chat.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
						chat.setIsSend("0");
						LDebug.d("", "时间--4--->"+jobj.getString("time"));
						chat.setCreatTime(jobj.getString("time"));
						chat.setIsRead("0");
						chat.setType(typeStr);
						chat.setContext(jobj.getString("message"));
						chat.setTalker(jobj.getString("from"));
						if (chat != null) {
							SQLiteDBManager.getInstance().addChatRecord(chat);
							SQLiteDBManager.getInstance().addXmppMessageId(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getChatMessageId());
							tempFriend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker());
							// The stored state is saved with every "-" removed. If it started with
							// "-", the main screen's handler gets the talker and the numeric
							// state, e.g. "-2" is saved as "2" and sent with arg2 = 2.
							SQLiteDBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker(),tempFriend.getMeToFriendState().replaceAll("-",""));
							if(tempFriend.getMeToFriendState().startsWith("-"))
							{
								
								android.os.Message msg = new android.os.Message();
								msg.obj = chat.getTalker();
								msg.arg2 = Integer.parseInt(tempFriend.getMeToFriendState().replaceAll("-",""));
								MainAct.updataMeToFriendStateHandler.sendMessage(msg);
							}
						}
						SoundManager.newInstance(MainAct.context).playSound(SoundManager.INMSG);
						break;
						
				// An update notice is not stored. The whole JSON is parked in MainAct.msg and
				// isUpdateApp is raised for the main screen to pick up.
				case MESSAGE_TYPE_UPDATA:
						MainAct.msg = new android.os.Message();
						MainAct.isUpdateApp = true;
						MainAct.msg.obj = jobj;
					break;
					
				case MESSAGE_TYPE_LOVE_1:
				case MESSAGE_TYPE_LOVE_5:
				case MESSAGE_TYPE_LOVE_6:
				case MESSAGE_TYPE_MATCH_1:
				case MESSAGE_TYPE_MATCH_2:
				case MESSAGE_TYPE_MATCH_3:
				case MESSAGE_TYPE_HIDDEN_4:
				case MESSAGE_TYPE_HIDDEN_5:
				case MESSAGE_TYPE_HIDDEN_6:
				// Notice, match, hidden and system types read each field only if present and are
				// saved as user mail with their packet ID recorded.
				case MESSAGE_TYPE_SYS:		
							chat.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
							if(jobj.has("from"))
								chat.setTalker(jobj.getString("from"));
							if(jobj.has("name"))
								chat.setTalkerName(jobj.getString("name"));
							if(jobj.has("sex"))
								chat.setTalkerSex(jobj.getString("sex"));
							if(jobj.has("content"))
								chat.setContext(jobj.getString("content"));
							if(jobj.has("location"))
								chat.setTalkerRegion(jobj.getString("location"));
							if(jobj.has("time"))
								chat.setCreatTime(jobj.getString("time"));
							if(jobj.has("type"))
								chat.setType(jobj.getString("type"));
							chat.setIsRead("0");
							if (chat != null) {
								SQLiteDBManager.getInstance().addUserMail(chat);
								SQLiteDBManager.getInstance().addXmppMessageId(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getChatMessageId());
							}
							// Types "9_1" and "9_2" set the sender's me-to-friend state to "2".
							if (chat != null && (chat.getType().equals("9_1")||chat.getType().equals("9_2"))) {
								SQLiteDBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker(),"2");
							}
							// For "9_3", the "firendInfo" key (spelled as written) holds a JSON
							// string. If it is present, name, phone, photo, region, sex and state
							// are all required to add the friend.
							if (chat != null && chat.getType().equals("9_3")) {
								JSONObject friendJson = null;
								if(jobj.has("firendInfo"))
									friendJson = new JSONObject(jobj.getString("firendInfo"));
								UserFriendModel friend = new UserFriendModel();
								if(friendJson!=null){
									friend.setFriendName(friendJson.getString("name"));
									friend.setFriendPhone(friendJson.getString("phone"));
									friend.setPhoto(friendJson.getString("photo"));
									friend.setRegion(friendJson.getString("region"));
									friend.setSex(friendJson.getString("sex"));
									friend.setMeToFriendState(friendJson.getString("state"));
									SQLiteDBManager.getInstance().addFriend(friend);
								}
							}
							// Every "9_" type then normalises the friend state as the chat branch
							// does, but skips it when the friend or its state is missing.
							if( chat!= null && chat.getType().indexOf("9_") != -1){
								tempFriend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker());
								if(tempFriend != null && tempFriend.getMeToFriendState()!= null){
									SQLiteDBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker(),tempFriend.getMeToFriendState().replaceAll("-",""));
									if(tempFriend.getMeToFriendState().startsWith("-"))
									{
										
										android.os.Message msg = new android.os.Message();
										msg.obj = chat.getTalker();
										msg.arg2 = Integer.parseInt(tempFriend.getMeToFriendState().replaceAll("-",""));
										MainAct.updataMeToFriendStateHandler.sendMessage(msg);
									}
								}
							}
							SoundManager.newInstance(MainAct.context).playSound(SoundManager.INMSG);
						break;
					
				// A friend-change message writes its content as the friend-to-me state. Its packet
				// ID is not recorded, so a repeat is applied again, and no sound plays.
				case MESSAGE_TYPE_FIREND_CHANGE:
					chat.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
					if(jobj.has("from"))
						chat.setTalker(jobj.getString("from"));
					if(jobj.has("content"))
						chat.setContext(jobj.getString("content"));
					if (chat != null) {
						SQLiteDBManager.getInstance().updateFriendFriendToMeState(CurrentUserInfo.getUserInfo().getPhoneNum(),chat.getTalker(),chat.getContext());
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** <p>根据判断当前时间是否在免打扰时间内 </p>
	 * <li>步骤一：取出开始时间，免打扰时长。
	 * <li>步骤二：计算出结束时间（结束时间大于23时，就减去24，当做第二天的时间期限）
	 * <li>步骤三：开始时间和结束时间相等，视为免打扰时间
	 * <li>步骤三：开始时间小于结束时间，当前时间在开始/结束之间，
	 * <li>步骤三：开始时间大于结束时间，当前时间<当前日期最后时刻日期>之间
	 * <li>步骤三：开始时间大于结束时间，当前时间<0时刻-结束时间>之间 
	 * @param disturbTime
	 * @return	Boolean true:在免打扰时间内 false：不在免打扰时间内
	 */
	private boolean isDotTime(String disturbTime) {
		// For example, "22,8" gives start 22 and end 30-24=6. Then hour 23 or 3 returns true and
		// hour 7 returns false. With "9,2", the end is 11, so hour 10 returns true.
		boolean result = true;//默认为免打扰时间
		//步骤一：取出开始时间，免打扰时长。
		String startTimeStr = disturbTime.substring(0, disturbTime.indexOf(","));//开始时间(时段)
		String DTimeStr = disturbTime.substring(disturbTime.indexOf(",")+1,disturbTime.length());//免打扰时长
		int startTimeInt=Integer.parseInt(startTimeStr);//开始时间
		int DTimeInt=Integer.parseInt(DTimeStr);//免打扰时长
		//步骤二：计算结束时间
		int endTimeInt=startTimeInt+DTimeInt;//结束时间(结束时间大于23时，就减去24，当做第二天的时间期限)
		// A single subtraction wraps end hours 24–47 only; start==end, e.g. "5,24", makes the
		// whole day quiet.
		if (endTimeInt>23) {
			endTimeInt-=24;
		}
		
		// Local hour, 0–23, which is compared against the half-open interval [start, end).
		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ;
		if (startTimeInt==endTimeInt) {
			result=true;
		}else if(startTimeInt<endTimeInt){
			 if(!(nowHour>=startTimeInt && nowHour<endTimeInt)){
				 result=false;
			 }
		}else if(startTimeInt>endTimeInt){
			if(!((nowHour>=startTimeInt && nowHour<24) || (nowHour>=0 && nowHour<endTimeInt))){
				result=false;
			}
		}
		return result;
	}
	private void createNewChat(){
		 // A new chat to the fixed service address is created for every receipt sent.
		 messageChat=XMPPConn.connection.getChatManager().createChat("10000"+"@chatservice.example", null);
	}
	private void sendMessageReceipt(){
		try {
			// No receipt is sent when the packet carried no ID.
			if(!StringUtil.isStrEmpty(chat.getChatMessageId()))
			{
				createNewChat();
				com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
				// The receipt is the JSON {"type":"8_2","content":<received packet ID>}.
				json.put("type", "8_2");
				json.put("content", chat.getChatMessageId());
				messageChat.sendMessage(json.toJSONString());
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
