/*
 * Stores User records in the two tables of the shared database and reads them back. Each id is
 * compared with MyMsg.getInstance().getId(): the current user's record goes to and comes from
 * self3, and every other user's record uses users3. Writes turn the User into ContentValues with
 * the inherited getcvFromEntity, trimmed to the target table's columns, inside a transaction.
 * Reads map cursor rows to User objects through createUserEntity. delete and findAll work only on
 * users3.
 */
package com.example.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserSqliteDBmanagerUtil extends DBmanager<User> implements
		UserEntityDao {

	public UserSqliteDBmanagerUtil(Context context) {
		super(context);
	}

	/**
	 * Returns null when no row has this id; id must not be null, since id.equals is called on it.
	 */
	public User findById(String id) {

		User user = null;
		/**
		 * 查找别人
		 */
		if (!id.equals(MyMsg.getInstance().getId())) {
			// 按照索引条件查询出数据库的游标
			Cursor cursor = db
					.rawQuery(
							"select * from " + UserSqlite.TABLENAME_STRING
									+ " where " + UserSqlite.USERID_STRING
									+ "=?", new String[] { id });

			// id is the primary key, so the loop body runs at most once.
			while (cursor.moveToNext()) {
				user = createUserEntity(cursor);
			}
			cursor.close();
		} else
		{
			Cursor cursor = db.rawQuery("select * from "
					+ UserSqlite.TABLENAME_STRING2 + " where "
					+ UserSqlite.USERID_STRING + "=?", new String[] { id });

			// The same single-row read for the current user; an empty result is only logged, and
			// null is returned.
			if (cursor.moveToFirst()) {

				do {
					user = createUserEntity(cursor);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				Log.e(TAG, "  cursor  is  null  ");
			}

		}

		return user;
	}

	/**
	 * user.getId() must be non-null. SQLiteDatabase.insert returns -1 instead of throwing when the
	 * row cannot be inserted, for example on a duplicate id, so that case still commits with
	 * nothing written.
	 */
	public void save(User user) {
		db.beginTransaction();
		try {
			// 查找自己的id
			if (user.getId().equals(MyMsg.getInstance().getId())) {
				db.insert(UserSqlite.TABLENAME_STRING2, null,
						getcvFromEntity(user, UserSqlite.TABLENAME_STRING2));
			} else {
				// 保存别人的id
				db.insert(UserSqlite.TABLENAME_STRING, null,
						getcvFromEntity(user, UserSqlite.TABLENAME_STRING));// DBmanager中的方法
			}
			// 设置标志量为true，标识一个事物处理真正成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception thrown above lands here before setTransactionSuccessful, so
			// endTransaction rolls back and the caller is not told.
			System.out
					.println("没有执行DBManager中的getcvFromEntity方法");
		} finally {
			// 结束一个事物处理，在事物处理中如果抛异常，就不会commit事物，自动rollback事物
			db.endTransaction();
		}
		
	}

	/**
	 * Unlike save, this catches no exceptions: endTransaction rolls back and the exception reaches
	 * the caller. An id that matches no row changes nothing and raises no error.
	 */
	public void update(User user, String id) {

		db.beginTransaction();
		try {
			// id is the key used to pick the table and the row, not user.getId().
			if (id.equals(MyMsg.getInstance().getId())) {

				db.update(UserSqlite.TABLENAME_STRING2,

				getcvFromEntity(user, UserSqlite.TABLENAME_STRING2), UserSqlite.USERID_STRING
						+ "=?", new String[] { id });
			} else {
				db.update(UserSqlite.TABLENAME_STRING,
						getcvFromEntity(user, UserSqlite.TABLENAME_STRING),
						UserSqlite.USERID_STRING + "=?", new String[] { id });
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Only users3 is touched, so the current user's row in self3 stays. An id with no row deletes
	 * nothing.
	 */
	public void delete(String id) {
		db.beginTransaction();
		try {
			db.delete(UserSqlite.TABLENAME_STRING, UserSqlite.USERID_STRING
					+ "=?", new String[] { id });// 删除id对应的记录
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Returns up to 15 users3 rows whose sex column equals typeString, in no set order because
	 * there is no ORDER BY. It returns null rather than an empty list when none match, so callers
	 * must check for null.
	 */
	public List<User> findAll(String typeString) {

		// 查询出符合条件的游标
		Cursor cursor = db.rawQuery("select * from " + UserSqlite.TABLENAME_STRING+  " where sex=? " +" limit " +15, new String[]{typeString});

		List<User> result=null;
		
		// When the count is above zero, moveToFirst succeeds, so the do-while reads every row.
		if (cursor.getCount()>0) {

			result = new ArrayList<User>();

			// 把游标移动到Cursor集合中的第一个元素
			if (cursor.moveToFirst()) {
				
				do {

					// 获得一条记录
					User user = createUserEntity(cursor);
					// 加到list集合
					result.add(user);

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return result;
	}

	// ========================================================================//
	// ========================================private==============================//
	/**
	 * 从Cursor数据中创建一个实体类User
	 */
	private User createUserEntity(Cursor cursor) {
		User user = null;
		user = new User();
		// 主键id
		user.setId(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERID_STRING)));
		// 索引
		user.setUserIndex(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERGETINDEX_STRING)));
		
		user.setName(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERNAME_STRING)));

		user.setHeader(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERHEADER_STRING)));
		
		
		user.setHeight(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERHEIGHT_STRING)));
		user.setWeight(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERWEIGHT_STRING)));	
		user.setMobile(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERMOBILE_STRING)));
		

		user.setSex(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERSEX_STRING)));

		user.setStarBody(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERSANWEI_STRING)));

		user.setPhoto1(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO1_STRING)));
		user.setPhoto2(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO2_STRING)));
		user.setPhoto3(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO3_STRING)));
		user.setPhoto4(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO4_STRING)));
		user.setPhoto5(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO5_STRING)));
		user.setPhoto6(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO6_STRING)));
		user.setPhoto7(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO7_STRING)));
		user.setPhoto8(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO8_STRING)));
		user.setPhoto9(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERPHOTO9_STRING)));
		
		user.setCity(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERCITY_STRING)));
		user.setIntimacy(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERINTICY_STRING)));
		user.setDream(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERDREAM_STRING)));
		user.setStarName(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERSTARNAME_STRING)));

		user.setBirthyear(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERBIRTHYEAR_STRING)));
		user.setBirhday(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERBIRTHDAY_STRING)));
		user.setTjr(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERTUIJIANREN_STRING)));
		
		user.setC_qq(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERQQ_STRING)));
		user.setEmail(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USEREMAIL_STRING)));
		user.setExperience(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USEREXPERIENCE_STRING)));
		user.setSkills(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERSKILLS_STRING)));
		
		user.setFanscount(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERFANSCOUNT_STRING)));
		user.setStarvalue(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERSTARVALUE_STRING)));
		user.setMoney(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERMONEY_STRING)));
		user.setLevel(cursor.getString(cursor
				.getColumnIndex(UserSqlite.USERLEVELSTRING_STRING)));

		user.setLoguser(cursor.getString(cursor
				.getColumnIndex(UserSqlite.LOGUSER_STRING)));
		user.setProxy(cursor.getString(cursor
				.getColumnIndex(UserSqlite.PROXY_STRING)));

		user.setMphoto(cursor.getString(cursor
				.getColumnIndex(UserSqlite.MPHOTO)));
		user.setPphoto(cursor.getString(cursor
				.getColumnIndex(UserSqlite.PPHOTO)));

		
		user.setGfile(cursor.getString(cursor
				.getColumnIndex(UserSqlite.GFILE_STRING)));
		user.setGlevel(cursor.getString(cursor
				.getColumnIndex(UserSqlite.GLEVEL)));
		
		user.setIsplaying(cursor.getString(cursor
				.getColumnIndex(UserSqlite.ISPLAYING_STRING)));
		user.setProb(cursor.getString(cursor
				.getColumnIndex(UserSqlite.PROB_STRING)));
		return user;
	}

}
