/*
 * Reads and writes the app's local SQLite data: user profiles, mail, friends, chat records and
 * XMPP message ids already seen, implementing DBManager's operations. Most methods ask the shared
 * DBHelper for a readable or writable database, check isOpen, run one parameterized statement or a
 * loop of them, and copy cursor rows into model objects through their pars methods before closing
 * the cursor. Where an id is null, several methods fall back to the current user from
 * CurrentUserInfo, and friends are stored under the current user's phone number as owner. Batch
 * writes share one transaction. Write methods catch exceptions from their statements, so a failed
 * write is not reported to the caller.
 */
package com.talnetra.aixun.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.models.UserMailModel;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.view.mail.MyMailInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SimpleDateFormat is built with a fixed pattern and the default locale, which is what this lint
 * check flags.
 */
@SuppressLint("SimpleDateFormat")
public class SQLiteDBManager extends DBManager {
	/**
	 * Obtained once per manager from DBHelper.getHelper, and used by both database getters.
	 */
	private DBHelper helper;

	public SQLiteDBManager(Context context) {
		this.helper = DBHelper.getHelper(context);

	}
	// The shared helper keeps the database open, so nothing is closed here.
	private void close(SQLiteDatabase mDB){
	}
	/**
	 * Not synchronized, unlike getWriteDatabase. Read methods can therefore call it while another
	 * thread holds this manager's lock.
	 */
	public SQLiteDatabase getReadDatabase() {
		return helper.getReadableDatabase();
	}

	/**
	 * Synchronized on this manager, so two threads using the same instance do not call the
	 * helper's getWritableDatabase at the same time.
	 */
	public synchronized SQLiteDatabase getWriteDatabase() {
		return helper.getWritableDatabase();
	}
	/**
	 * Formats with the device's default time zone. The month has no leading zero while the day is
	 * always two digits, so a single-digit month gives a shorter string than a two-digit one.
	 */
	public static String formatTodayString(long millis) {
		DateFormat formatter = new SimpleDateFormat("yyyy-M-dd");
		Date datedd = new Date(millis);
		return formatter.format(datedd);
	}

	// user info
	@Override
	public CurrentUserInfo loadUser(String userId) {
		// Stays null only when the database is not open. If no row matches, the caller gets the
		// CurrentUserInfo object unchanged.
		CurrentUserInfo userInfo = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			// A null userId means the current user's id, so loadUser(null) reloads the signed-in
			// profile.
			String tUID = (userId == null) ? CurrentUserInfo.getUserInfo()
					.getUserId() : userId;
			userInfo = CurrentUserInfo.getUserInfo();
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserProfile where userId = ?",
							new String[]{tUID});
			// Only the first matching row is copied; the break stops any further rows from
			// overwriting it.
			while (cursor.moveToNext()) {
				userInfo.setUserBasicInfo(cursor);
				break;
			}
			cursor.close();
			close(mDB);
		}
		return userInfo;
	}

	@Override
	public ArrayList<CurrentUserInfo> loadUsers() {
		// Returns null if the database is not open, and an empty list if the table has no rows.
		ArrayList<CurrentUserInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<CurrentUserInfo>();
			Cursor cursor = mDB.rawQuery("SELECT * FROM UserProfile",
					null);
			while (cursor.moveToNext()) {
				// Each row is written into the object returned by CurrentUserInfo.getUserInfo()
				// before it is added.
				CurrentUserInfo tUser = CurrentUserInfo.getUserInfo();
				tUser.setUserBasicInfo(cursor);
				infos.add(tUser);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public ArrayList<CurrentUserInfo> loadEndUser(String phoneNum) {

		// Lists every profile whose phoneNum equals the argument, so several rows with the same
		// number all come back.
		ArrayList<CurrentUserInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<CurrentUserInfo>();
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserProfile where phoneNum = ?",
							new String[]{phoneNum});
			while (cursor.moveToNext()) {
				CurrentUserInfo tUser = CurrentUserInfo.getUserInfo();
				tUser.setUserBasicInfo(cursor);
				infos.add(tUser);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public void addUser(CurrentUserInfo userInfo) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// A model without an id is stored under the current user's id.
				if (userInfo.getUserId() == null)
					userInfo.setUserId(CurrentUserInfo.getUserInfo().getUserId());
				// REPLACE deletes any row that conflicts on a unique key and then inserts this
				// one. The 22 columns and the 22 values below must stay in the same order.
				final String sqlString = "REPLACE INTO UserProfile (userId,deviceId,userName,nickName,password,implicity_pass,phoneNum,sex,signiture,phoneLocal,region,session,themeId,isNewMsg,isSound,isShake,disturbTime,regTime,regState,icon,iconThumbnail,lastLoginTime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mDB.execSQL(sqlString, new Object[]{userInfo.getUserId(),userInfo.getDeviceId(),userInfo.getUserName(),userInfo.getNickName(),userInfo.getPassword(),userInfo.getImplicity_pass(),userInfo.getPhoneNum(),userInfo.getSex(),userInfo.getSigniture(),userInfo.getPhoneLocal(),userInfo.getRegion(),userInfo.getUserSession(),userInfo.getThemeId(),userInfo.getIsNewMsg(),userInfo.getIsSound(),userInfo.getIsShake(),userInfo.getDisturbTime(),userInfo.getRegisterTime(),userInfo.getRegistState(),userInfo.getIcon(),userInfo.getIconThum(),userInfo.getLastLoginTime()});
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			e.printStackTrace();
		} finally {
			close(mDB);
		}
	}

	@Override
	public void delUser(String userId) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				mDB.beginTransaction();// 手动设置开始事务
				mDB.execSQL(
						"DELETE FROM UserProfile  WHERE userId =? ",
						new Object[]{(userId == null) ? CurrentUserInfo
								.getUserInfo().getUserId() : userId});
				// 设置事务处理成功，不设置会自动回滚不提交
				mDB.setTransactionSuccessful();
				// 处理完成
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				// If the delete failed before setTransactionSuccessful, ending the transaction
				// here rolls it back.
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}

	/*
	 * usermail
	 */
	@Override
	public UserMailModel loadUserMail(String mailId) {
		// Returns null when mailId is null or the database is closed. Otherwise it returns a model
		// filled from the first matching row, or an empty one if no row matches.
		UserMailModel infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen() && mailId != null) {
			infos = new UserMailModel();
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserMail where mailId = ?",
							new String[]{mailId});
			while (cursor.moveToNext()) {
				infos.parsCursor(cursor);
				break;
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public List<MyMailInfo> loadUserMails(String owner) {
		ArrayList<MyMailInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<MyMailInfo>();
			// sum(isRead='0') counts unread mail, because the comparison yields 1 or 0. Grouping
			// by talker gives one row per talker; for example, a talker with isRead values '0',
			// '1' and '0' gets unread 2.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * ,sum(isRead='0') unread FROM UserMail where owner = ? group by talker order by mailId desc",
							new String[]{owner});
			while (cursor.moveToNext()) {
				MyMailInfo chat = new MyMailInfo();
				chat.parsCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public List<MyMailInfo> loadUserTalkerAllMails(String owner, String talker) {
		ArrayList<MyMailInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<MyMailInfo>();
			// Returns one talker's whole mail history for this owner, newest mailId first, with no
			// grouping or unread count.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserMail where owner = ? and talker =? order by mailId desc",
							new String[]{owner,talker});
			while (cursor.moveToNext()) {
				MyMailInfo chat = new MyMailInfo();
				chat.parsTalkerCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public MyMailInfo loadUserMatchMails(String owner) {
		MyMailInfo infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			
			// This aggregate has no group by, so SQLite returns exactly one row even when no mail
			// matches. In that case the columns and the unread sum are null.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT *, sum(isRead='0') unRead FROM UserMail where owner = ? and mType in ('9_1') order by mailId desc",
							new String[]{owner});
			infos = new MyMailInfo();
			while (cursor.moveToNext()) {
				// Each row is parsed into the same object; the aggregate makes this a single row.
				infos.parsMatchCursor(cursor);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	
	
	
	@Override
	public List<MyMailInfo> loadUserMatchAllMails(String owner) {
		ArrayList<MyMailInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<MyMailInfo>();
			// Same filter as loadUserMatchMails, but returns each mail as its own item instead of
			// one summary row.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserMail where owner = ? and mType in ('9_1') order by mailId desc",
							new String[]{owner});
			while (cursor.moveToNext()) {
				MyMailInfo chat = new MyMailInfo();
				chat.parsTalkerCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public MyMailInfo loadUserSystemMails(String owner) {
		MyMailInfo infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			// Same single-row aggregate as loadUserMatchMails, restricted to mType '4'.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT *, sum(isRead='0') unRead FROM UserMail where owner = ? and mType in ('4') order by mailId desc",
							new String[]{owner});
			infos = new MyMailInfo();
			while (cursor.moveToNext()) {
				infos.parsMatchCursor(cursor);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public List<MyMailInfo> loadUserSystemAllMails(String owner) {
		ArrayList<MyMailInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<MyMailInfo>();
			// Returns every mType '4' mail for the owner, newest first.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserMail where owner = ? and mType in ('4') order by mailId desc",
							new String[]{owner});
			while (cursor.moveToNext()) {
				MyMailInfo chat = new MyMailInfo();
				chat.parsTalkerCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	
	@Override
	public MyMailInfo loadUserLoveMails(String owner) {
		MyMailInfo infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			// Groups by talker, so the cursor can hold several rows, and each one is parsed into
			// the same object in turn.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT *, sum(isRead='0') unRead FROM UserMail where owner = ? and mType not in ('4','9_1','9_2','9_3','9_a','9_b') group by talker order by mailId desc",
							new String[]{owner});
			infos = new MyMailInfo();
			while (cursor.moveToNext()) {
				infos.parsMatchCursor(cursor);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public List<MyMailInfo> loadUserLoveAllMails(String owner) {
		ArrayList<MyMailInfo> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<MyMailInfo>();
			// One row per talker, covering every type except '4' and '9_1', with that talker's
			// unread count in the unread column.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT *, sum(isRead='0') unRead FROM UserMail where owner = ? and mType not in ('4','9_1')  group by talker order by mailId desc",
							new String[]{owner});
			while (cursor.moveToNext()) {
				MyMailInfo chat = new MyMailInfo();
				chat.parsCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public MyMailInfo loadUserMailsUnreadNum(String owner) {
		MyMailInfo infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			
			// No filter on type and no grouping, so this yields one row whose unRead total covers
			// all of the owner's mail.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT *, sum(isRead='0') unRead FROM UserMail where owner = ?",
							new String[]{owner});
			infos = new MyMailInfo();
			while (cursor.moveToNext()) {
				infos.parsMatchCursor(cursor);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public void addUserMail(UserChatModel model) {
		
		SQLiteDatabase mDB = getWriteDatabase();
		// Unlike addUser, only the statement is inside the try; the isOpen check is outside it.
		if (mDB.isOpen()) {
			try {
				// No mailId is supplied, so the row gets whatever mailId the table schema gives
				// it. Content comes from getContext and location from getTalkerRegion.
				final String sqlString = "INSERT INTO UserMail (owner,talker,talkerName,talkerSex,content,location,createTime,isRead,mType) VALUES (?,?,?,?,?,?,?,?,?)";
				mDB.execSQL(sqlString, new Object[]{model.getOwner(),model.getTalker(),model.getTalkerName(),model.getTalkerSex(),model.getContext(),model.getTalkerRegion(),model.getCreatTime(),model.getIsRead(),model.getType()});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	
	}
	
	
	@Override
	public void addXmppMessageId(String  userName, String messageId) {
		// Records an (owner, messageId) pair that isHaveXmppMessageId can later look up.
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				final String sqlString = "INSERT INTO XmppMessageID (owner,messageId) VALUES (?,?)";
				mDB.execSQL(sqlString, new Object[]{userName, messageId});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
		
	}
	@Override
	public boolean isHaveXmppMessageId(String userName,String messageId) {
		boolean isHave = false;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			try {
				
				Cursor cursor = mDB
						.rawQuery(
								"SELECT * FROM XmppMessageID where owner=? and messageId = ?",
								new String[]{userName, messageId});
				// One matching row is enough to return true. Column index 1 is logged, which
				// depends on the table's column order.
				if (cursor.moveToNext()) {
					LDebug.d("", "messageId--1--->"+cursor.getString(1));
					cursor.close();
					close(mDB);
					isHave = true;
				}else {
					LDebug.d("", "messageId--2--->");
					cursor.close();
					close(mDB);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isHave;
		
	}

	@Override
	public void addUserMails(List<UserMailModel> mailList, String userId) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				// All rows are inserted in one transaction. If any row throws, the catch below
				// ends the transaction without marking it successful, so none of the batch is
				// kept.
				mDB.beginTransaction();// 手动设置开始事务
				for (int i = 0; i < mailList.size(); i++) {
					UserMailModel mail = mailList.get(i);
					// INSERT OR REPLACE overwrites an existing row that conflicts on a unique key,
					// such as one with the same mailId, so re-sending a mail updates it.
					final String sqlString = "INSERT OR REPLACE INTO UserMail (mailId,userId,fromUid,title,content,type,state,sendTime,receiveTime,updatedDate) VALUES (?,?,?,?,?,?,?,?,?,?)";
						mDB.execSQL(sqlString, new Object[]{mail.getMailId(),mail.getUserId(),mail.getFromUid(),mail.getTitle(),mail.getContent(),mail.getType(),mail.getState(),mail.getSendTime(),mail.getReceiveTime(),mail.getUpdatedDate()});
				}
				mDB.setTransactionSuccessful();
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	@Override
	public void addUserMails(List<UserMailModel> mailList) {
		// Delegates with the current user's id as userId.
		addUserMails(mailList, CurrentUserInfo.getUserInfo().getUserId());
	}

	@Override
	public void delTalkerAllMails(String owner,String talker) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// rawQuery is used for a DELETE here. Stepping the cursor is what makes SQLite run
				// the statement, and the loop body is empty because a DELETE returns no rows.
				Cursor cursor = mDB
					.rawQuery(
							  "delete from UserMail where owner = ? and talker =?",
							  new String[]{owner, talker});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);

		} finally {
			close(mDB);
		}
	}
	
	@Override
	public void delTalkerSingleMails(String mailId) {
		
		
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Removes a single mail by its mailId, whatever its owner or talker, using the
				// same cursor-stepping pattern.
				Cursor cursor = mDB
					.rawQuery(
							  "delete from UserMail where mailId = ? ",
							  new String[]{mailId});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
		
	}

	@Override
	public void delUserMail(UserMailModel mail) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				// Only a row matching both userId and mailId is deleted.
				mDB.execSQL("DELETE FROM UserMail  WHERE userId =? and mailId = ?",new Object[]{mail.getUserId(),mail.getMailId()});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}

	@Override
	public void delUserMails(List<UserMailModel> mailList) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				// All deletes share one transaction, so either the whole list is removed or, on an
				// exception, nothing is.
				mDB.beginTransaction();// 手动设置开始事务
				for (int i = 0; i < mailList.size(); i++) {
					UserMailModel mail = mailList.get(i);
					mDB.execSQL("DELETE FROM UserMail  WHERE userId =? and mailId = ?",new Object[]{mail.getUserId(),mail.getMailId()});
				}
				mDB.setTransactionSuccessful();
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	@Override
	public void updateFriendMailIsRead(String mailId) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Marks one mail read by setting isRead to '1'. The cursor has to be stepped for
				// the UPDATE to run.
				Cursor cursor = mDB
					.rawQuery(
							  "update UserMail set isRead = '1' where mailId = ? ",
							  new String[]{mailId});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	
	

	// friend
	@Override
	public UserFriendModel loadFriend(String owner, String fUserId) {

		UserFriendModel value = null;

		SQLiteDatabase mDB = getReadDatabase();
		// A null fUserId returns null without touching the database. The value is matched against
		// the friendPhone column, not a user id column.
		if (mDB.isOpen() && fUserId != null) {
			try {
				value = new UserFriendModel();
				Cursor cursor = mDB
						.rawQuery(
								"SELECT * FROM UserFriend where owner=? and friendPhone = ?",
								new String[]{owner, fUserId});
				// There is no break, so if several rows match, the last one's values are what
				// remain.
				while (cursor.moveToNext()) {
					value.parsCursor(cursor);
				}
				cursor.close();
				close(mDB);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading gives null, the same as a null fUserId.
				value = null;
			}
		}
		return value;
	}

	@Override
	public ArrayList<UserFriendModel> loadFriends(String owner) {
		ArrayList<UserFriendModel> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserFriendModel>();
			// Returns all friends stored under this owner, whatever their state.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserFriend where owner = ?",
							new String[] { owner});
			while (cursor.moveToNext()) {
				UserFriendModel value = new UserFriendModel();
				value.parsCursor(cursor);
				infos.add(value);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public ArrayList<UserFriendModel> loadHiddenFriends(String owner) {
		ArrayList<UserFriendModel> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserFriendModel>();
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserFriend where owner = ? and meTofriendState = '3'",
							new String[] { owner});
			while (cursor.moveToNext()) {
				UserFriendModel value = new UserFriendModel();
				value.parsCursor(cursor);
				infos.add(value);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	
	@Override
	public ArrayList<UserFriendModel> loadBlackFriends(String owner) {
		ArrayList<UserFriendModel> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserFriendModel>();
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM UserFriend where owner = ? and meTofriendState = '4'",
							new String[] { owner});
			while (cursor.moveToNext()) {
				UserFriendModel value = new UserFriendModel();
				value.parsCursor(cursor);
				infos.add(value);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	
	@Override
	public void addFriend(UserFriendModel friend) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				final String sqlString = "INSERT INTO UserFriend (owner,friendPhone,friendName,friendPhoto,friendSex,friendRegion,friendMood,meTofriendState,friendToMeState,ismessage) VALUES (?,?,?,?,?,?,?,?,?,?)";
				// The owner column is always the current user's phone number, regardless of the
				// friend model passed in.
				mDB.execSQL(sqlString, new Object[]{CurrentUserInfo.getUserInfo().getPhoneNum(),friend.getFriendPhone(),friend.getFriendName(),friend.getPhoto(),friend.getSex(),friend.getRegion(),friend.getMood(),friend.getMeToFriendState(),friend.getFriendToMeState(),friend.getIsMessage()});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	
	@Override
	public void addFriends(List<UserFriendModel> friendList, String userId) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				mDB.beginTransaction();// 手动设置开始事务
				for (int i = 0; i < friendList.size(); i++) {
					UserFriendModel friend = friendList.get(i);
					// INSERT OR REPLACE with friendId included, so re-adding a friend with the
					// same friendId overwrites the stored row instead of duplicating it.
					final String sqlString = "INSERT OR REPLACE INTO UserFriend (friendId,owner,friendPhone,friendName,friendPhoto,friendSex,friendRegion,friendMood,meTofriendState,friendToMeState,ismessage) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
						// Owner again comes from the current user's phone number.
						mDB.execSQL(sqlString, new Object[]{friend.getfId(),CurrentUserInfo.getUserInfo().getPhoneNum(),friend.getFriendPhone(),friend.getFriendName(),friend.getPhoto(),friend.getSex(),friend.getRegion(),friend.getMood(),friend.getMeToFriendState(),friend.getFriendToMeState(),friend.getIsMessage()});
				}
				mDB.setTransactionSuccessful();
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	@Override
	public void updateFriendMeTofriendState(String owner, String friendPhone,
			String meTofriendState) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// The bind order is new state, then owner, then friendPhone, matching the three
				// placeholders. Stepping the cursor is what runs the UPDATE.
				Cursor cursor = mDB
					.rawQuery(
							  "update UserFriend set meTofriendState = ? where owner = ? and friendPhone = ?",
							  new String[] { meTofriendState,owner,friendPhone});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	
	@Override
	public void updateFriendFriendToMeState(String owner, String friendPhone,
			String friendToMeState) {
		SQLiteDatabase mDB = getWriteDatabase();
		
		try {
			if (mDB.isOpen()) {
				// Same pattern as updateFriendMeTofriendState, but for the friendToMeState column.
				Cursor cursor = mDB
					.rawQuery(
							  "update UserFriend set friendToMeState = ? where owner = ? and friendPhone = ?",
							  new String[] { friendToMeState,owner,friendPhone});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	
	@Override
	public void updateFriendMeName(String owner, String friendPhone,
			String friendMeName) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Updates the name shown for this friend in this owner's list only.
				Cursor cursor = mDB
						.rawQuery(
								"update UserFriend set friendName = ? where owner = ? and friendPhone = ?",
								new String[] { friendMeName,owner,friendPhone});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	
	@Override
	public void updateFriendIsMessage(String owner, String friendPhone,
			String isMessage) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Sets the ismessage flag for one friend of one owner.
				Cursor cursor = mDB
						.rawQuery(
								"update UserFriend set ismessage = ? where owner = ? and friendPhone = ?",
								new String[] { isMessage,owner,friendPhone});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}

	@Override
	public void delFriend(String friendUId, String userId) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				// Filters on the userId and friendUId columns, unlike the reads above, which
				// filter on owner and friendPhone.
				mDB.execSQL("DELETE FROM UserFriend  WHERE userId =? and friendUId = ?",new Object[]{userId,friendUId});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}

	@Override
	public void delFriends(List<UserFriendModel> friendList, String userId) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				mDB.beginTransaction();// 手动设置开始事务
				for (int i = 0; i < friendList.size(); i++) {
					UserFriendModel friend = friendList.get(i);
					// Each friend's getFriendUId is paired with the same userId, and all deletes
					// share one transaction.
					mDB.execSQL("DELETE FROM UserFriend  WHERE userId =? and friendUId = ?",new Object[]{userId,friend.getFriendUId()});
				}
				mDB.setTransactionSuccessful();
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	@Override
	public void delAllFriends(String owner) {
		SQLiteDatabase mDB = getWriteDatabase();
		if (mDB.isOpen()) {
			try {
				mDB.beginTransaction();// 手动设置开始事务
				// Removes this owner's whole friend list in one statement. The transaction still
				// lets the catch roll back on failure.
				mDB.execSQL("DELETE FROM UserFriend  WHERE owner =?",new Object[]{owner});
				mDB.setTransactionSuccessful();
				mDB.endTransaction();
				close(mDB);
			} catch (Exception e) {
				if (mDB.inTransaction()) mDB.endTransaction();
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}
	/*
	 * 
	 * ChatModel
	 */

	@Override
	public List<UserChatModel> loadChatRecords(String owner, String talker,
			String offset) {
		ArrayList<UserChatModel> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserChatModel>();
			// Returns a page of at most 20 records, newest chatId first, starting at offset. For
			// example, offset = "20" gives rows 21 to 40. The offset is bound as a string and SQLite
			// converts it.
			Cursor cursor = mDB
					.rawQuery(
							"SELECT * FROM ChatRecord as A left join UserFriend as B on A.talker = B.friendPhone where A.owner = ? and A.talker = ?"+
							"order by chatId desc limit ?,20",
							new String[]{owner, talker,offset});
			
			// The left join keeps chat rows that have no matching friend row; their friend columns
			// come back null.
			while (cursor.moveToNext()) {
				UserChatModel chat = new UserChatModel();
				chat.parsChatCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public void updataChatRecords(String owner, String talker) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Marks every message in one conversation as read by setting isRead to '1', which
				// resets the unread counts the list queries compute.
				Cursor cursor = mDB
					.rawQuery(
							  "update ChatRecord set isRead = '1' where owner = ? and talker = ?",
							  new String[] { owner,talker});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);

		} finally {
			close(mDB);
		}
	}
	@Override
	public List<UserChatModel> loadOwnerChatRecords(String owner) {
		ArrayList<UserChatModel> infos = null;
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserChatModel>();
			// 消息界面
			Cursor cursor = mDB
					.rawQuery(
							"select *,sum(isRead='0') unread from ChatRecord as A left join UserFriend as B on A.talker = B.friendPhone where A.owner=? and B.owner=? and B.meTofriendState not in ('3','4') group by talker order by chatId desc ",
							new String[]{owner,owner});
			
			while (cursor.moveToNext()) {
				UserChatModel chat = new UserChatModel();
				chat.parsCursor(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}
	@Override
	public List<UserChatModel> loadOwnerChatUnReadNum(String owner) {
		ArrayList<UserChatModel> infos = null;
		// A null owner returns null before the database is opened.
		if (owner == null) {
			return infos;
		}
		SQLiteDatabase mDB = getReadDatabase();
		if (mDB.isOpen()) {
			infos = new ArrayList<UserChatModel>();
			// There is no group by, so the aggregate collapses everything into one row. For
			// example, conversations with 2 and 5 unread messages give unread 7. States beginning
			// with '-' are also excluded.
			Cursor cursor = mDB
					.rawQuery(
							"select *,sum(isRead='0') unread from ChatRecord as A left join UserFriend as B on A.talker = B.friendPhone" +
							" where A.owner=? and B.owner=? and B.meTofriendState not in ('3','4') and B.meTofriendState not like '-%'" ,
							
							new String[]{owner,owner});
			
			while (cursor.moveToNext()) {
				UserChatModel chat = new UserChatModel();
				chat.parsChatUnReadNum(cursor);
				infos.add(chat);
			}
			cursor.close();
			close(mDB);
		}
		return infos;
	}

	@Override
	public void addChatRecord(UserChatModel model) {
		SQLiteDatabase mDB = getWriteDatabase();
		// Logs the creation time before the insert.
		LDebug.d("", "SQL Time----->"+model.getCreatTime());
		if (mDB.isOpen()) {
			try {
				// chatId is not supplied, so the schema assigns it. The list queries order by
				// chatId, so insertion order decides which record counts as newest.
				final String sqlString = "INSERT INTO ChatRecord (owner,talker,isSend,creatTime,context,isRead,type) VALUES (?,?,?,?,?,?,?)";
						mDB.execSQL(sqlString, new Object[]{model.getOwner(),model.getTalker(),model.getIsSend(),model.getCreatTime(),model.getContext(),model.getIsRead(),model.getType()});
				close(mDB);
			} catch (Exception e) {
				close(mDB);
				e.printStackTrace();
			} finally {
				close(mDB);
			}
		}
	}

	@Override
	public void delOwnerAllChatRecords(String  owner) {
		SQLiteDatabase mDB = getWriteDatabase();
		try {
			if (mDB.isOpen()) {
				// Deletes every chat record of this owner across all conversations; stepping the
				// cursor runs the DELETE.
				Cursor cursor = mDB
					.rawQuery(
								"delete from ChatRecord where owner = ? ",
								new String[]{owner});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	
	@Override
	public void delFriendAllChatRecords(String owner,String talker) {
		
		SQLiteDatabase mDB = getWriteDatabase();
		
		try {
			if (mDB.isOpen()) {
				// Clears one conversation's records but leaves the friend row in place.
				Cursor cursor = mDB
					.rawQuery(
							  "delete from ChatRecord where owner = ? and talker= ?",
							  new String[]{owner,talker});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}
	@Override
	public void delFriendSingleChatRecords(String chatId) {
		
		SQLiteDatabase mDB = getWriteDatabase();
		
		try {
			if (mDB.isOpen()) {
				// Deletes a single record by chatId; the id is bound as a string and compared by
				// SQLite.
				Cursor cursor = mDB
						.rawQuery(
								"delete from ChatRecord where chatId = ?",
								new String[]{chatId});
				while (cursor.moveToNext()) {
				}
				cursor.close();
				close(mDB);
			}
		} catch (Exception e) {
			close(mDB);
			
		} finally {
			close(mDB);
		}
	}

}
