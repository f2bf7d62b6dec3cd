package com.quavovik.car.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovik.car.info.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the user's messages (database "car_message.db", table "message"). see is 0
 * while a message is unread and 1 once it has been opened. Each method closes the database when
 * done, since callers make a new instance for every use.
 */
public class SQLMessManagement extends SQLiteOpenHelper {
	private static final String DB_NAME = "car_message.db";
	/**
	 * Raising DB_VERSION runs onUpgrade, which drops every stored message.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "message";

	public SQLMessManagement(Context context) {
		// The application context keeps the helper from holding on to a closed screen.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mgid has no UNIQUE constraint here; insertMessage enforces one message per mgid itself.
		// see starts at 0, unread.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mgid TEXT, uid TEXT,"
				+ " type TEXT, value TEXT, message TEXT, datetime INTEGER, type_img TEXT, see INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: after an upgrade the table starts empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Stores a message unless one with the same mgid is already stored. Returns true when it was
	 * added.
	 */
	public synchronized boolean insertMessage(MessageListInfo info) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Duplicates are judged by mgid alone; uid plays no part. A null mgid throws, because
			// SQLite bind arguments may not be null.
			long count = DatabaseUtils.queryNumEntries(db, TABLE, "mgid = ?", new String[] { info.getMgid() });
			if (count > 0) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("mgid", info.getMgid());
			values.put("uid", info.getUid());
			values.put("type", info.getType());
			values.put("value", info.getValue());
			values.put("message", info.getMessage());
			values.put("datetime", info.getDatetime());
			values.put("type_img", info.getType_img());
			values.put("see", 0);
			// insert returns -1 on failure, which is reported as false.
			return db.insert(TABLE, null, values) != -1;
		} finally {
			// Runs on the early duplicate return too.
			close();
		}
	}

	/** Number of unread messages. */
	public synchronized long getMessageCount() {
		try {
			// The bound "0" is text, but SQLite applies the column's INTEGER affinity, so it
			// matches a stored 0.
			return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "see = ?", new String[] { "0" });
		} finally {
			close();
		}
	}

	/** Text of the newest message, or null when there is none. */
	public synchronized String queryLastMsg() {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "message" }, null, null, null, null,
				"datetime DESC, _id DESC", "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
			close();
		}
	}

	/** All messages, newest first. */
	public synchronized List<MessageListInfo> queryData() {
		List<MessageListInfo> list = new ArrayList<MessageListInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "datetime DESC, _id DESC");
		try {
			while (cursor.moveToNext()) {
				MessageListInfo info = new MessageListInfo();
				info.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				info.setMgid(cursor.getString(cursor.getColumnIndexOrThrow("mgid")));
				info.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
				info.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				info.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));
				info.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
				// datetime is read as an int, so stored values must fit in 32 bits, e.g. seconds
				// rather than milliseconds since the epoch.
				info.setDatetime(cursor.getInt(cursor.getColumnIndexOrThrow("datetime")));
				info.setType_img(cursor.getString(cursor.getColumnIndexOrThrow("type_img")));
				info.setSee(cursor.getInt(cursor.getColumnIndexOrThrow("see")));
				list.add(info);
			}
		} finally {
			cursor.close();
			close();
		}
		return list;
	}

	/** Deletes one message by _id; returns the number of rows deleted. */
	public synchronized int DeleteData(int _id) {
		try {
			return getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(_id) });
		} finally {
			close();
		}
	}

	/** Deletes every message whose uid is in the list; returns the number of rows deleted. */
	public synchronized int DeleteAll(List<String> uids) {
		SQLiteDatabase db = getWritableDatabase();
		int deleted = 0;
		// All deletes share one transaction: either the rows of every uid go, or none do.
		db.beginTransaction();
		try {
			for (String uid : uids) {
				// "uid = ?" never matches NULL in SQL, so a null entry needs IS NULL.
				if (uid == null) {
					deleted += db.delete(TABLE, "uid IS NULL", null);
				} else {
					deleted += db.delete(TABLE, "uid = ?", new String[] { uid });
				}
			}
			// Without this, endTransaction rolls back every delete.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
		// An empty list deletes nothing and returns 0.
		return deleted;
	}

	/** Marks the message with this mgid as read. */
	public synchronized int updateOneDate(String mgid) {
		ContentValues values = new ContentValues();
		values.put("see", 1);
		try {
			// Updates every row with this mgid; returns 0 when none matches. A null mgid throws,
			// as bind arguments may not be null.
			return getWritableDatabase().update(TABLE, values, "mgid = ?", new String[] { mgid });
		} finally {
			close();
		}
	}
}
