/*
 * Creates and opens the app's SQLite database, version 1, through one shared helper; onCreate
 * builds five tables the first time the database file is created.
 */
package com.talnetra.aixun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

      // 数据库名
      private static final String DB_NAME = "aixun.db";

      // 数据库版本号
      private static final int DATABASE_VERSION = 1;

      private static DBHelper instance;

      private DBHelper(Context context) {
          super(context, DB_NAME, null, DATABASE_VERSION);
      }

      /**
       * Creates the helper lazily on the first call and returns the same object afterwards, so
       * only the first call's context is kept.
       */
      public static DBHelper getHelper(Context context) {
          if (instance == null) {
              instance = new DBHelper(context);
          }
          return instance;
      }

    @Override
    public void onCreate(SQLiteDatabase myDatabase) {
        // phoneNum is the primary key, so each phone number has at most one profile row, and a
        // second insert for the same number conflicts.
        myDatabase.execSQL("CREATE TABLE UserProfile("+
        		"userId      TEXT,"+
        		"deviceId    TEXT,"+
        		"userName  TEXT ,"+
        		"nickName  TEXT ,"+
        		"password  TEXT ,"+
        		"implicity_pass TEXT ,"+
        		"phoneNum TEXT PRIMARY KEY,"+
        		"sex  TEXT ,"+
        		"signiture  TEXT ,"+
        		"phoneLocal  TEXT ,"+
        		"region  TEXT ,"+
        		"session  TEXT ,"+
        		"themeId  TEXT ,"+
        		"isNewMsg  TEXT ,"+
        		"isSound  TEXT ,"+
        		"isShake  TEXT ,"+
        		"disturbTime  TEXT ,"+
        		"regTime  TEXT ,"+
        		"regState  INTEGER ,"+
        		"icon  TEXT ,"+
        		"iconThumbnail  TEXT ,"+
        		"lastLoginTime  TEXT ,"+
        		"isChange Text)");

        // friendId is generated, and no constraint covers owner plus friendPhone, so the same pair
        // can appear in more than one row.
        myDatabase.execSQL("CREATE TABLE UserFriend ("+
        		"friendId INTEGER PRIMARY KEY AUTOINCREMENT,"+
        		"owner TEXT ,"+
        		"friendPhone TEXT,"+
        		"friendName\tTEXT,"+
        		"friendPhoto TEXT,"+
        		"friendSex TEXT,"+
        		"friendRegion TEXT,"+
        		"friendMood TEXT,"+
        		"meTofriendState TEXT,"+
        		"friendToMeState TEXT,ismessage TEXT)");

        myDatabase.execSQL("CREATE TABLE UserMail("+
        		"mailId\t    INTEGER PRIMARY KEY AUTOINCREMENT,"+
        		"owner TEXT,"+
        		"talker TEXT,"+
        		"talkerName TEXT,"+
        		"talkerSex TEXT,"+
        		"content TEXT,"+
        		"location TEXT,"+
        		"createTime TEXT,"+
        		"mType TEXT,"+
        		"isRead TEXT)");

        // This table's columns are named creatTime and context, not createTime and content as in
        // UserMail, so queries must use each table's own names.
        myDatabase.execSQL("CREATE TABLE ChatRecord("+
        		"chatId INTEGER PRIMARY KEY AUTOINCREMENT,"+
        		"owner\tTEXT,"+
        		"talker\tTEXT,"+
        		"isSend\tTEXT,"+
        		"creatTime TEXT,"+
        		"context TEXT,"+
                "isRead Text,"+
        		"type Text)");
        myDatabase.execSQL("CREATE TABLE XmppMessageID("+
                "owner TEXT,"+
                "messageId TEXT)");
    }

      /**
       * onCreate runs only for a new database file, so schema changes reach existing installs only
       * through a higher DATABASE_VERSION and this method.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }
