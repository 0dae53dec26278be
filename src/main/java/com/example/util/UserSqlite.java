/*
 * Opens and lays out the app's SQLite file through a single shared SQLiteOpenHelper. The file
 * holds two tables with the same columns: users3 for other users and self3 for the current user's
 * own row. The column-name constants here are what UserSqliteDBmanagerUtil uses to read rows back.
 * getInstance builds the helper once, and building it opens the database, which runs onCreate for
 * a new file or onUpgrade for an older version before the instance is returned.
 */
package com.example.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户数据库
 */
public class UserSqlite extends SQLiteOpenHelper {

	/**
	 * onCreate runs only when this file does not exist yet. A changed CREATE string therefore reaches
	 * only new databases; an older file gets the change in onUpgrade.
	 */
	public final static String DATABASE_NAME_STRING = "xlusers3.db";
	/**
	 * Opening a file stored at a lower version calls onUpgrade with that version; the step from 1
	 * to 2 is the only one onUpgrade handles.
	 */
	public final static int DATABASE_VERSION = 2;
	public final static String TAG_STRING = "UserSqlite";

	/**
	 * Table for users other than the current one; the name is also written out literally in
	 * createTableString, so both must change together.
	 */
	public final static String TABLENAME_STRING = "users3";
	/**
	 * Column names here have to match the constants below and the field names of User. Reads look
	 * columns up by these constants, and writes keep only User fields whose names are columns, so
	 * a spelling such as birhday must be the same in all three places.
	 */
	private String createTableString = "create table users3 ( id  text primary key , "
			+ " userIndex   text , "
			+ "name   text , "
			+ "header  text,"
			+ "sex  text,"
			+ "starBody  text ,"
			+ "height  text,"
			+ "weight  text,"
			+ "birthyear  text,"
			+ "birhday  text,"
			+ "tjr  text,"
			+ "experience  text,"
			+ "skills  text," 
			+ "photo1  text,"
			+ "photo2  text,"
			+ "photo3  text,"
			+ "photo4  text,"
			+ "photo5  text,"
			+ "photo6  text,"
			+ "photo7  text,"
			+ "photo8  text,"
			+ "photo9  text,"
			+ "fanscount  text,"
			+ "starvalue  text,"
			+ "money  text,"
			+ "level  text,"
			+ "dream  text,"
			+ "uno  text,"
			+ "poster  text,"
			+ "mobile  text,"
			+ "starName  text,"
			+ "c_qq  text,"
			+ "email  text,"
			+ "intimacy  text,"
			+"loguser  text,"
			+"proxy  text,"
			+ "mphoto  text,"
			+ "pphoto  text,"
			+ "gfile  text,"
			+ "glevel  text,"
			+ "isplaying  text,"
			+ "prob  text,"
			+"city  text)";

	/**
	 * 主键
	 */
	public final static String USERID_STRING = "id";

	/**
	 * 用户索引，用于查询通讯录信息
	 */
	public final static String USERGETINDEX_STRING = "userIndex";
	/**
	 * 姓名
	 */
	public final static String USERNAME_STRING = "name";
	/**
	 * 头像地址
	 */
	public final static String USERHEADER_STRING = "header";
	/**
	 * 城市
	 */
	public final static String USERCITY_STRING = "city";
	/**
	 * 性别
	 */
	public final static String USERSEX_STRING = "sex";
	/**
	 * 星闻
	 */
	public final static String USERSTARNAME_STRING = "starName";
	/**
	 * 身材
	 */
	public final static String USERSANWEI_STRING = "starBody";
	/**
	 * 身高
	 */
	public final static String USERHEIGHT_STRING = "height";
	/**
	 * 体重
	 */
	public final static String USERWEIGHT_STRING = "weight";
	/**
	 * 出生年
	 */
	public final static String USERBIRTHYEAR_STRING = "birthyear";
	/**
	 * 出生日
	 */
	public final static String USERBIRTHDAY_STRING = "birhday";
	/**
	 * 推荐人
	 */
	public final static String USERTUIJIANREN_STRING = "tjr";
	/**
	 * 经验
	 */
	public final static String USEREXPERIENCE_STRING = "experience";
	/**
	 * 技能
	 */
	public final static String USERSKILLS_STRING = "skills";
	/**
	 * Nine photo slots, each its own column, read one by one into setPhoto1 to setPhoto9.
	 */
	public final static String USERPHOTO1_STRING = "photo1";
	public final static String USERPHOTO2_STRING = "photo2";
	public final static String USERPHOTO3_STRING = "photo3";
	public final static String USERPHOTO4_STRING = "photo4";
	public final static String USERPHOTO5_STRING = "photo5";
	public final static String USERPHOTO6_STRING = "photo6";
	public final static String USERPHOTO7_STRING = "photo7";
	public final static String USERPHOTO8_STRING = "photo8";
	public final static String USERPHOTO9_STRING = "photo9";
	/**
	 * 粉丝总数量
	 */
	public final static String USERFANSCOUNT_STRING = "fanscount";
	/**
	 * 明星排名值
	 */
	public final static String USERSTARVALUE_STRING = "starvalue";
	/**
	 * 账户余额，我有多少钱
	 */
	public final static String USERMONEY_STRING = "money";
	/**
	 * 用户等级
	 */
	public final static String USERLEVELSTRING_STRING = "level";
	/**
	 * 用户梦想
	 */
	public final static String USERDREAM_STRING = "dream";

	/**
	 * 用户手机号
	 */
	public final static String USERMOBILE_STRING = "mobile";
	/**
	 * 用户编号
	 */
	public final static String USERUNO_STRING = "uno";
	/**
	 * 用户邮箱
	 */
	public final static String USEREMAIL_STRING = "email";
	/**
	 * 用户即时交友QQ号
	 */
	public final static String USERQQ_STRING = "c_qq";
	/**
	 * 用户亲密度
	 */
	public final static String USERINTICY_STRING = "intimacy";
	/**
	 * 用户海报
	 */
	public final static String USERPOSTER_STRING = "poster";
	
	/**
	 * 登录用户
	 */
	public final static String LOGUSER_STRING="loguser";
	
	/**
	 * 用户绘画
	 */
	public static final String MPHOTO="mphoto";
	
	/**
	 * 用户照片
	 */
	public static final String PPHOTO="pphoto";
	
	/**
	 * 用户代理
	 */
	public static final String PROXY_STRING="proxy";
	
	/**
	 * 用户画布等级
	 */
	public static final String GLEVEL="glevel";
	
	/**
	 * 用户画布数据
	 */
	public static final String GFILE_STRING="gfile";
	
	/**
	 * 用户是否游戏
	 */
	public static final String ISPLAYING_STRING="isplaying";
	
	/**
	 * 经纪人分成
	 */
	public final static String  PROB_STRING="prob";
	
	
	// ==========================自己的信息====================================================
	
	public final static String TABLENAME_STRING2 = "self3"; // 自己的

	
	/**
	 * Holds the current user's own row, with the same columns as users3 (a database made at version 1
	 * gets loguser, proxy, mphoto, pphoto, gfile, glevel, isplaying and prob in onUpgrade).
	 */
	public static final String createTableSelf = "create table self3 ( id  text primary key , "
			+ " userIndex   text , "
			+ "name   text , "
			+ "header  text,"
			+ "sex  text,"
			+ "starBody  text ,"
			+ "height  text,"
			+ "weight  text,"
			+ "birthyear  text,"
			+ "birhday  text,"
			+ "tjr  text,"
			+ "experience  text,"
			+ "skills  text," 
			+ "photo1  text,"
			+ "photo2  text,"
			+ "photo3  text,"
			+ "photo4  text,"
			+ "photo5  text,"
			+ "photo6  text,"
			+ "photo7  text,"
			+ "photo8  text,"
			+ "photo9  text,"
			+ "fanscount  text,"
			+ "starvalue  text,"
			+ "money  text,"
			+ "level  text,"
			+ "dream  text,"
			+ "uno  text,"
			+ "poster  text,"
			+ "mobile  text,"
			+ "starName  text,"
			+ "c_qq  text,"
			+ "intimacy  text,"
			+ "email  text,"
			+"loguser  text,"
			+"proxy  text,"
			+ "mphoto  text,"
			+ "pphoto  text,"
			+ "gfile  text,"
			+ "glevel  text,"
			+ "isplaying  text,"
			+ "prob  text,"
			+"city  text)";
	
	

	/**
	 * The one shared helper; null until the first getInstance call.
	 */
	private static UserSqlite sqlite;

	/**
	 * Returns the same helper on every call; only the first call's context is used to build it.
	 */
	public static UserSqlite getInstance(Context context) {
		if (null == sqlite) {
			sqlite = new UserSqlite(context);
		}
		return sqlite;
	}

	/**
	 * These initializers run inside the private constructor after super(...), so building the
	 * helper opens the database at once; both fields then hold connections to the same file.
	 */
	public SQLiteDatabase dbwriterDatabase = this.getWritableDatabase();
	public SQLiteDatabase dbreaderDatabase = this.getReadableDatabase();

	/**
	 * Private so that getInstance is the only way to build the helper.
	 */
	private UserSqlite(Context context) {
		super(context, DATABASE_NAME_STRING, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the file is first created at version 2, so it creates both tables with every
	 * column and no upgrade step follows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(createTableString);
		db.execSQL(createTableSelf);
	}

	/**
	 * Version 2 gives self3 the columns of users3 that version 1 lacked.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A file still at version 1 gets the eight columns through one ALTER TABLE each, since
		// SQLite adds one column per statement; a file already at 2 skips this.
		if (oldVersion < 2) {
			for (String column : new String[] { LOGUSER_STRING, PROXY_STRING, MPHOTO, PPHOTO, GFILE_STRING, GLEVEL, ISPLAYING_STRING, PROB_STRING }) {
				db.execSQL("alter table " + TABLENAME_STRING2 + " add column " + column + "  text");
			}
		}
	}

}
