/*
 * Reads and writes chat messages in the messages table through the db handle inherited from
 * MessageManager. save turns an entity into a row, and the finders run parameterized queries.
 * createMessageEntity then maps each result row back into a MessageEntity by column name, using
 * the constants from MessageSqlite.
 */
package com.example.ui;

import android.content.Context;
import android.database.Cursor;

import com.alnemex.newstarway.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageSqliteManagerUtil extends MessageManager<MessageEntity> implements MessageEntityDao {

	public MessageSqliteManagerUtil(Context context) {
		super(context);
	}

	@Override
	public void save(MessageEntity t) {
		// The insert runs in its own transaction. Any exception skips setTransactionSuccessful, so
		// endTransaction rolls the row back, and the caller gets no error, only a printed line.
		db.beginTransaction();
		try {
			db.insert(MessageSqlite.TABLENAME_STRING, null, getcvFromEntity(t));
			db.setTransactionSuccessful();
		}catch (Exception e) {
			System.out.println("没有执行DBManager中的getcvFromEntity方法");
		}
		finally {
			db.endTransaction();
		}
	}

	@Override
	public void update(MessageEntity t, String id) {
		
	}

	@Override
	public void delete(String id) {
		
	}

	/**
	 * A null or empty acid matches by msgId alone; otherwise both must match. msgId is the primary
	 * key, so at most one row comes back and the loop keeps it; no match yields null.
	 */
	@Override
	public MessageEntity findByIdAndAcid(String msgid, String acidString) {
		Cursor cursor;
		if (acidString==null || acidString.equals("")) {
			cursor = db.rawQuery("select * from "+MessageSqlite.TABLENAME_STRING+" where msgId=?", new String[]{msgid});
		}else {
			cursor = db.rawQuery("select * from "+MessageSqlite.TABLENAME_STRING+" where msgId=? and acid=?", new String[]{msgid,acidString});
		}
		MessageEntity entity=null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				entity = createMessageEntity(cursor);
			}
			cursor.close();			
			return entity;
		}
		return null;
	}

	@Override
	public List<MessageEntity> findAllWithAcidWithIndex(String acid, String index) {
		Cursor cursor;
		// Paging rule: "0" loads the newest 15 rows of the chat by msgindex, descending. Any other
		// value loads the 15 rows just below it. index must not be null. msgindex is text, so it is
		// compared and ordered as the number it holds.
		if (index.equals("0")) {
		 cursor = db.rawQuery("select * from messages  where  acid = ? "
						+" order by  cast(msgindex as integer)"+" desc  limit 15",
						new String[] { acid });
		}else {
			 // Example: with msgindex 1 to 40 stored for one acid, index "0" returns 40 down to
			 // 26, and passing "26" next returns 25 down to 11. Without the casts, text order
			 // would put "9" above "10".
			 cursor = db.rawQuery("select * from messages  where  acid = ? and cast(msgindex as integer) < cast(? as integer)"
						+" order by  cast(msgindex as integer)"+" desc  limit 15",
						new String[] { acid,index });
		}
		// An empty page returns null rather than an empty list, so callers must check for null to
		// detect the end of history.
		List<MessageEntity> msgList=null;
     	if (cursor.getCount()>0) {
			msgList =new ArrayList<MessageEntity>();
			while (cursor.moveToNext()) {
				MessageEntity entity=createMessageEntity(cursor);
				msgList.add(entity);
			}
		}
		cursor.close();

		return msgList;
	}
	
	/**
	 * Fills each field from the column named by the matching constant. Columns are looked up by
	 * name, so the column order of select * does not matter, and NULL cells become null strings.
	 */
	private MessageEntity createMessageEntity(Cursor cursor){
		MessageEntity entity = new MessageEntity();
		entity.setMsgId(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEID_STRING)));
		entity.setAcid(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEACID_STRING)));
		entity.setIndex(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEINDEX_STRING)));
		entity.setSuid(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGESUID_STRING)));
		entity.setSuname(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGESUNAME_STRING)));
		entity.setSuheader(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGESUHEADER_STRING)));
		entity.setcType(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGECTYPE_STRING)));
		entity.setRtype(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGERTYPE_STRING)));
		entity.setContent(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGECONTENT_STRING)));
		entity.setPhoto(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEPHOTO_STRING)));
		entity.setVoice(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEVOICE_STRING)));
		entity.setVext(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGEVEXT_STRING)));
		entity.setLength(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGELENGTH_STRING)));
		entity.setTime(cursor.getString(cursor.getColumnIndex(MessageSqlite.MESSAGETIME_STRING)));
		return entity;
	}

}
