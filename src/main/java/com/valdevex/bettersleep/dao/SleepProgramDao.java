/*
 * Stores sleep programs in sleepprogramtable, each one serialized to a byte blob with Java object
 * streams and turned back into a SleepProgram on read. Row ids come from the table's autoincrement
 * key and are handed back with each program by findAllByIdAsc, so callers can later update by id.
 * Each method opens the shared helper's database, does its one statement and closes it. Encoding
 * failures surface as IllegalArgumentException and decoding failures as IllegalStateException.
 */
package com.valdevex.bettersleep.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.database.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores each sleep program as a Java-serialized blob in sleepprogramtable. Each method opens the
 * database and closes it again before returning.
 */
public class SleepProgramDao {
	private DatabaseHelper databaseHelper;

	public SleepProgramDao(Context context) {
		// The helper is one process-wide instance, so every dao object works on the same database.
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	public void add(SleepProgram sleepProgram) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The new row's id is assigned by the table's autoincrement key and is not returned here.
		db.execSQL("insert into sleepprogramtable (sleepprogram) values(?)",
				new Object[] { toBytes(sleepProgram) });
		db.close();
	}

	// 按id升序查找
	public List<SleepProgramData> findAllByIdAsc() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<SleepProgramData> sleepPrograms = new ArrayList<SleepProgramData>();
		// Each row yields an id and program pair in ascending id order, which is insertion order;
		// an empty table gives an empty list.
		Cursor cursor = db.rawQuery(
				"select _id, sleepprogram from sleepprogramtable order by _id asc", null);
		while (cursor.moveToNext()) {
			sleepPrograms.add(new SleepProgramData(cursor.getInt(0),
					fromBytes(cursor.getBlob(1))));
		}
		cursor.close();
		db.close();
		return sleepPrograms;
	}

	/**
	 * Returns null when no row has this id, as for a record made without a program (-1).
	 */
	public SleepProgram findById(int id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		SleepProgram sleepProgram = null;
		Cursor cursor = db.rawQuery(
				"select sleepprogram from sleepprogramtable where _id=?",
				new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			sleepProgram = fromBytes(cursor.getBlob(0));
		}
		cursor.close();
		db.close();
		return sleepProgram;
	}

	/**
	 * An id with no row matches nothing, so the table is left unchanged and no error is raised.
	 */
	public void update(SleepProgram sleepProgram, int id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("update sleepprogramtable set sleepprogram=? where _id=?",
				new Object[] { toBytes(sleepProgram), id });
		db.close();
	}

	/**
	 * Every object the program holds must be Serializable; a failure, such as a field that is not
	 * serializable, is rethrown as IllegalArgumentException.
	 */
	private static byte[] toBytes(SleepProgram sleepProgram) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(sleepProgram);
			out.close();
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A blob that no longer matches the class, for example after an incompatible field change,
	 * fails here as IllegalStateException.
	 */
	private static SleepProgram fromBytes(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			SleepProgram sleepProgram = (SleepProgram) in.readObject();
			in.close();
			return sleepProgram;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
