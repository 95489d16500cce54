/*
 * Stand-in for the ad SDK's database (com.nativex.msdk, not in the tree): one SQLite file with the
 * shown campaigns, the pending requests, the video reports and the downloaded videos.
 */
package com.nativex.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, "nativex_msdk.db", null, 1);
		this.context = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE campaign (id TEXT, shown_at INTEGER)");
		db.execSQL("CREATE TABLE pending_request (url TEXT, method TEXT, body TEXT, user_id TEXT)");
		db.execSQL("CREATE TABLE report (data TEXT)");
		db.execSQL("CREATE TABLE video (url TEXT, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
