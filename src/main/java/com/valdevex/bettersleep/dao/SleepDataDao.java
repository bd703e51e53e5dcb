/*
 * Stores and reads back sleep analysis records in the analyzeddatatable SQLite table, through the
 * DatabaseHelper instance taken in the constructor. A record's analysis object is turned into
 * bytes with Java serialization and kept as a blob beside its start, end, wake-up and monitoring
 * times, sync flag and program id. Reads reverse this with ObjectInputStream and rebuild SleepData
 * objects. Each method opens a database from the helper, runs one statement or query and closes it
 * again.
 */
package com.valdevex.bettersleep.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevex.bettersleep.bean.SleepData;
import com.valdevex.bettersleep.database.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SleepDataDao {
	/**
	 * Shared helper obtained through getInstance; each method opens and closes its own database
	 * through it.
	 */
	private DatabaseHelper databaseHelper;

	public SleepDataDao(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Serializes o, which must be Serializable for writeObject to succeed, and inserts it with the
	 * other values as one row. Any failure, whether in serialization or in the insert, is printed
	 * and swallowed, so the caller gets no sign that nothing was written.
	 */
	public void add(Object o, long startTime, long endTime, long wakeuptime,
			long monitorduration, int synced, int sleepprogramid) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.flush();
			// Taken after flush so all buffered object data is in the array before it is bound.
			byte buf[] = bos.toByteArray();
			out.close();
			bos.close();

			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The byte array binds as a blob, and the values bind by position to the listed
			// columns.
			db.execSQL(
					"insert into analyzeddatatable (analyzeddata,starttime,endtime,wakeuptime,monitorduration,synced,sleepProgramId) values(?,?,?,?,?,?,?)",
					new Object[] { buf, startTime, endTime, wakeuptime,
							monitorduration, synced, sleepprogramid });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks rows in the order SQLite returns them and stops at the first blob that deserializes,
	 * returning that object. A row whose blob fails to deserialize is skipped. Null comes back
	 * when the table is empty or no row succeeds.
	 */
	public Object findFirst() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Object o = null;
		Cursor cursor = db.rawQuery("select * from analyzeddatatable", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("analyzeddata"));
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				try {
					ObjectInputStream in = new ObjectInputStream(bis);
					o = in.readObject();
					in.close();
					bis.close();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		db.close();
		cursor.close();
		return o;
	}

	// 按id降序查找, 其实是查找最新的
	public List<SleepData> findAllByIdDesc() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<SleepData> sleepDatas = new ArrayList<SleepData>();
		Cursor cursor = db.rawQuery(
				"select * from analyzeddatatable order by _id desc", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Reads the id by position: with select *, column 0 is taken as _id.
				int id = cursor.getInt(0);
				long starttime = cursor.getLong(cursor
						.getColumnIndex("starttime"));
				long endtime = cursor
						.getLong(cursor.getColumnIndex("endtime"));
				long wakeuptime = cursor.getLong(cursor
						.getColumnIndex("wakeuptime"));
				long monitorduration = cursor.getLong(cursor
						.getColumnIndex("monitorduration"));
				int synced = cursor.getInt(cursor.getColumnIndex("synced"));
				int sleepprogramid = cursor.getInt(cursor
						.getColumnIndex("sleepprogramid"));
				// Stays null if deserialization fails, so the record is still listed with a null
				// payload rather than skipped as findFirst would.
				Object o = null;
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("analyzeddata"));
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				try {
					ObjectInputStream in = new ObjectInputStream(bis);
					o = in.readObject();
					in.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sleepDatas.add(new SleepData(id, o, starttime, endtime,
						wakeuptime, monitorduration, synced, sleepprogramid));
			}
		}
		cursor.close();
		db.close();
		return sleepDatas;
	}

	// 按id升序查找
	public List<SleepData> findAllByIdAsc() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<SleepData> sleepDatas = new ArrayList<SleepData>();
		// The query has no ORDER BY, so rows come back in SQLite's scan order rather than by an
		// explicit sort on _id.
		Cursor cursor = db.rawQuery("select * from analyzeddatatable", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				long starttime = cursor.getLong(cursor
						.getColumnIndex("starttime"));
				long endtime = cursor
						.getLong(cursor.getColumnIndex("endtime"));
				long wakeuptime = cursor.getLong(cursor
						.getColumnIndex("wakeuptime"));
				long monitorduration = cursor.getLong(cursor
						.getColumnIndex("monitorduration"));
				int synced = cursor.getInt(cursor.getColumnIndex("synced"));
				int sleepprogramid = cursor.getInt(cursor
						.getColumnIndex("sleepprogramid"));
				Object o = null;
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("analyzeddata"));
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				try {
					ObjectInputStream in = new ObjectInputStream(bis);
					o = in.readObject();
					in.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sleepDatas.add(new SleepData(id, o, starttime, endtime,
						wakeuptime, monitorduration, synced, sleepprogramid));
			}
		}
		cursor.close();
		db.close();
		return sleepDatas;
	}

	public void update(String column1, String column2) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("update analyzeddatatable set column1=? where column2=?",
				new Object[] { column1, column2 });
		db.close();
	}

	/**
	 * Removes only the row with the matching _id; an id with no row changes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from  analyzeddatatable  where _id=?",
				new Object[] { id });
		db.close();
	}

	/**
	 * Empties the table but keeps it, unlike deleteTable.
	 */
	public void deleteAll() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from analyzeddatatable");
		db.close();
	}

	/**
	 * Drops the table itself, so later queries in this class on analyzeddatatable fail until the
	 * table exists again.
	 */
	public void deleteTable() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("drop table analyzeddatatable");
		db.close();
	}

}
