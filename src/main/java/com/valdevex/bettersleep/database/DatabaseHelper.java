package com.valdevex.bettersleep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: analysed nights (analyzeddatatable) and sleep programs (sleepprogramtable),
 * each stored as a Java-serialized blob. One instance is held on the application context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bettersleep.db";
	/**
	 * Raising this runs onUpgrade on existing databases; onCreate runs only when the database is
	 * new.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the static instance holds no activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SleepDataDao reads _id by position, so it stays the first column.
		db.execSQL("create table analyzeddatatable (_id INTEGER PRIMARY KEY AUTOINCREMENT, analyzeddata BLOB,"
				+ " starttime INTEGER, endtime INTEGER, wakeuptime INTEGER, monitorduration INTEGER,"
				+ " synced INTEGER, sleepprogramid INTEGER)");
		db.execSQL("create table sleepprogramtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, sleepprogram BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
