/*
 * Base class for database managers: the protected constructor opens a writable database through
 * the shared MessageSqlite helper, and getcvFromEntity turns an entity into ContentValues keyed by
 * its field names.
 */
package com.example.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 数据库操作父类
 */
public class MessageManager<T> {

	protected SQLiteDatabase db;
	protected MessageSqlite helper;
	public static final String TAG = "MessageManager<T>";

	protected MessageManager(Context c) {
		helper = MessageSqlite.getInstace(c);
		db = helper.getWritableDatabase();// 获得writable的实例
	}

	/**
	 * 由实体对象的字段得到ContentValues
	 */
	protected ContentValues getcvFromEntity(Object obj) {
		Class<T> clazz = (Class<T>) obj.getClass();

		// Covers only fields declared by the object's own class, private and static ones included,
		// inherited ones excluded.
		Field[] fieldNames = clazz.getDeclaredFields();
		ContentValues cv = new ContentValues(fieldNames.length);
		for (int i = 0; i < fieldNames.length; i++) {

			try {
				fieldNames[i].setAccessible(true);
				Log.d(TAG, fieldNames[i].getName() + "88888888");
				Log.d(TAG, fieldNames[i].get(obj) + "123456789");
				// A null field value throws NullPointerException at toString, which the catch
				// below absorbs, so that column is left out.
				cv.put(fieldNames[i].getName(), fieldNames[i].get(obj)
						.toString());

			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException    " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d(TAG, "IllegalAccessException    " + e.getMessage());
			} catch (NullPointerException e) {
				Log.d(TAG, "nullpoint   " + e.getMessage());
			}

		}
		return cv;
	}

}
