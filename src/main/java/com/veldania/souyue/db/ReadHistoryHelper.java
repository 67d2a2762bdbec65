/*
 * Records which URLs were read by storing their MD5 hex keys in one SQLite table, and answers in a
 * single query which of a batch are already recorded. One shared instance, rebuilt when the
 * application object changes, serves all callers. The table holds no URL text, so callers hash
 * their own URLs to match the returned set.
 */
package com.veldania.souyue.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.androidquery.util.AQUtility;
import com.veldania.souyue.MainApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The read history: the MD5 hex of every URL read, in SQLite.
 */
public class ReadHistoryHelper extends SQLiteOpenHelper {
	private static ReadHistoryHelper instance;
	private final MainApplication app;

	private ReadHistoryHelper() {
		super(MainApplication.getInstance(), "read_history.db", null, 1);
		app = MainApplication.getInstance();
	}

	public static synchronized ReadHistoryHelper getInstance() {
		// A new application (as in each test) gets a new instance.
		if (instance == null || instance.app != MainApplication.getInstance())
			instance = new ReadHistoryHelper();
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key keeps each hash once, which insert relies on.
		db.execSQL("CREATE TABLE read_history (md5 TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The MD5s (hex) of those of the urls that were read. */
	public Set<String> select(List<String> urls) {
		// Null or empty input returns an empty set without opening the database.
		Set<String> read = new HashSet<String>();
		if (urls == null || urls.isEmpty())
			return read;
		// For three URLs the loop builds "?,?,?" and three hashes bound in the same order, so no
		// URL text enters the SQL.
		StringBuilder marks = new StringBuilder();
		String[] args = new String[urls.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = AQUtility.getMD5Hex(urls.get(i));
			marks.append(i == 0 ? "?" : ",?");
		}
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT md5 FROM read_history WHERE md5 IN (" + marks + ")", args);
		try {
			while (c.moveToNext())
				read.add(c.getString(0));
		} finally {
			c.close();
		}
		return read;
	}

	public void insert(String url) {
		if (url == null)
			return;
		ContentValues values = new ContentValues();
		values.put("md5", AQUtility.getMD5Hex(url));
		// Reading the same URL again hits the primary key and is ignored rather than failing.
		getWritableDatabase().insertWithOnConflict("read_history", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
