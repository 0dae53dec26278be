/*
 * Base for table-access classes: the constructor takes the writable database from the shared
 * UserSqlite helper, and getcvFromEntity turns an entity into ContentValues for insert or update.
 * Each declared field becomes one entry keyed by its name and holding its toString() value; the
 * two-argument form then drops keys that are not columns of the given table.
 */
package com.example.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Arrays;

public class DBmanager<T> {

	public static final String TAG = "DBmanager<T>";

	protected UserSqlite helper;

	protected SQLiteDatabase db;

	protected DBmanager(Context context) {
		helper = UserSqlite.getInstance(context);
		db = helper.getWritableDatabase();
	}

	protected ContentValues getcvFromEntity(Object obj) {

		// getDeclaredFields covers only the object's own class, not inherited fields.
		Class<T> entityClass = (Class<T>) obj.getClass();

		// 1,获得对象中全部字段
		Field[] fields = entityClass.getDeclaredFields();
		// 2,设置ContentValues数组的长度
		ContentValues cv = new ContentValues(fields.length);
		// 3,反射机制,为ContentValues各个数组元素赋值
		for (int i = 0; i < fields.length; i++) {
			try {
				// 设置访问权限
				fields[i].setAccessible(true);
				Log.d(TAG, fields[i].getName());
				Log.d(TAG, fields[i].get(obj) + "");
				// A null field throws NullPointerException on toString(), is caught below and left
				// out of cv, so an update keeps that column's old value.
				cv.put(fields[i].getName(), fields[i].get(obj).toString());
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException    " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d(TAG, "IllegalAccessException    " + e.getMessage());
			} catch (NullPointerException e) {
				Log.d(TAG, "nullpoint   " + e.getMessage());
			}
		}
		// 4,返回
		return cv;

	}

	/**
	 * As getcvFromEntity(obj), keeping only the fields that are columns of the table: a field the
	 * table lacks would make the whole insert fail, and an update throw.
	 */
	protected ContentValues getcvFromEntity(Object obj, String table) {
		ContentValues cv = getcvFromEntity(obj);
		// limit 0 returns no rows but still gives the table's column names.
		Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
		cv.keySet().retainAll(Arrays.asList(cursor.getColumnNames()));
		cursor.close();
		return cv;
	}

}
