/*
 * Defines the SQLite schema for the local chat store and hands out one shared open helper for it.
 * Two tables, messages and needs, are created together with identical columns, all stored as text
 * and keyed by msgId. Callers reach the database through getInstace, and the column-name constants
 * here are the names that query and mapping code uses to read rows back.
 */
package com.example.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageSqlite extends SQLiteOpenHelper {
	public static final String TAG_STRING = "MessageSqlite";
	
	public static final String DATABASENAME_STRING = "message.db";
	public static final String TABLENAME_STRING = "messages";
	public static final String TABLENAME_STRING_NEED_STRING = "needs";
	
	public static final String MESSAGEID_STRING = "msgId";//消息ID
	public static final String MESSAGEACID_STRING = "acid";//  与谁聊天
	public static final String MESSAGEINDEX_STRING = "msgindex";
	public static final String MESSAGECTYPE_STRING = "cType";//消息表述
	public static final String MESSAGERTYPE_STRING = "rtype";//消息来源
	public static final String MESSAGESUNAME_STRING = "suname";//发送者昵称
	public static final String MESSAGESUID_STRING = "suid";//发送者ID
	public static final String MESSAGESUHEADER_STRING = "suheader";//发送者
	public static final String MESSAGEPHOTO_STRING = "photo";
	public static final String MESSAGECONTENT_STRING = "content";
	public static final String MESSAGEVOICE_STRING = "voice";
	public static final String MESSAGEVEXT_STRING = "vext";
	public static final String MESSAGELENGTH_STRING = "length";
	public static final String MESSAGETIME_STRING = "time";
	
	
	/**
	 * Every column is text, including msgindex, length and time, so any numeric ordering has to
	 * cast in the query, as the paging query in MessageSqliteManagerUtil does.
	 */
	public static final String createsqlString = "create table "+TABLENAME_STRING+"(" +
			""+MESSAGEID_STRING+" text primary key , " +
			""+MESSAGEINDEX_STRING+" text , " +
			""+MESSAGEACID_STRING+" text , " +
			""+MESSAGESUID_STRING+" text , " +
			""+MESSAGESUNAME_STRING+" text," +
			""+MESSAGESUHEADER_STRING+" text," +
			""+MESSAGECTYPE_STRING+" text," +
			""+MESSAGERTYPE_STRING+" text," +
			""+MESSAGECONTENT_STRING+" text," +
			""+MESSAGEPHOTO_STRING+" text," +
			""+MESSAGEVOICE_STRING+" text," +
			""+MESSAGEVEXT_STRING+" text," +
			""+MESSAGELENGTH_STRING+" text," +
			""+MESSAGETIME_STRING+" text)";
	
	/**
	 * Same column list as the messages table, under the table name needs; a change to one column
	 * list needs the matching change here if rows are to stay interchangeable between the two
	 * tables.
	 */
	public static final String createneedsqlString = "create table "+TABLENAME_STRING_NEED_STRING+"(" +
			""+MESSAGEID_STRING+" text primary key , " +
			""+MESSAGEINDEX_STRING+" text , " +
			""+MESSAGEACID_STRING+" text , " +
			""+MESSAGESUID_STRING+" text , " +
			""+MESSAGESUNAME_STRING+" text," +
			""+MESSAGESUHEADER_STRING+" text," +
			""+MESSAGECTYPE_STRING+" text," +
			""+MESSAGERTYPE_STRING+" text," +
			""+MESSAGECONTENT_STRING+" text," +
			""+MESSAGEPHOTO_STRING+" text," +
			""+MESSAGEVOICE_STRING+" text," +
			""+MESSAGEVEXT_STRING+" text," +
			""+MESSAGELENGTH_STRING+" text," +
			""+MESSAGETIME_STRING+" text)";
	
	private static MessageSqlite sqlite;
	private MessageSqlite(Context context) {
		super(context, DATABASENAME_STRING, null, 1);
	}
	/**
	 * Lazily builds the single helper. The Context from the first call is kept and later arguments
	 * are ignored, so every caller shares one message.db at schema version 1.
	 */
	public static MessageSqlite getInstace(Context context){
		if (sqlite==null) {
			sqlite = new MessageSqlite(context);
		}
		return sqlite;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
    	// Runs only when message.db is first created, and creates both tables in that same
    	// callback.
    	db.execSQL(createsqlString);
    	db.execSQL(createneedsqlString);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
