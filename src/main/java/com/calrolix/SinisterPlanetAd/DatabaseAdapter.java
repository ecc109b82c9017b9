/*
 * Wraps the SQLite database built by DatabaseHelper, with inserts and queries on the highscore
 * tables and an integer store keyed by name in gamestats. open() must run before any other call,
 * because database stays null until it gets the writable database; close() closes the helper.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class DatabaseAdapter {
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	private final Context context;

	public DatabaseAdapter(Context context) {
		this.context = context;
		helper = new DatabaseHelper(this.context);
	}

	/**
	 * The type argument is stored in the source column and table picks the target, so one method
	 * fills either highscore table; the result is the new row id, or -1 when SQLite reports an
	 * error.
	 */
	public final long insertScore(String uuid, String name, long score,
			long wave, String timestamp, String type, String table) {

		ContentValues values = new ContentValues();

		values.put("uuid", uuid);
		values.put("name", name);
		values.put("source", type);
		values.put("wave", wave);
		values.put("points", score);
		values.put("time", timestamp);

		return database.insert(table, null, values);
	} 

	public final Cursor queryHighscores(int day) {
		// Zero returns every row; any other value keeps only rows whose time lies within seven
		// days of SQLite's current time.
		if (day == 0)
			return database.query("local_highscores", new String[] { "_id",
					"uuid", "name", "source", "wave", "points" }, null, null,
					null, null, "points DESC");
		else
			return database.query("local_highscores", new String[] { "_id",
					"uuid", "name", "source", "wave", "points" },
					"time >= datetime('now', '-7 days')", null, null, null,
					"points DESC");
	}

	public final Cursor queryLocalScores() {
		return database.query("local_highscores", new String[] { "_id", "uuid","name", "time", "source", "wave", "points" }, "source = 'L'",
				null, null, null, "points DESC");
	}

	public final Cursor rawQuery(String sql, String[] bindArgs){
		return database.rawQuery(sql, bindArgs);
	}
	
	public final DatabaseAdapter open() {
		database = helper.getWritableDatabase();
		return this;
	}

	public final void execute(String command){
		try {
			database.execSQL(command);
		} catch (Exception ex) {
			Log.d("Database Exception", ex.getMessage());
		}
	}

	public final synchronized void saveGameStat(String name, int value) {
		boolean written_ok=false;
		int retries=0;
		// At most two attempts, 200 ms apart; after a second failure the loop ends with the stat
		// unwritten and no error raised.
		while (written_ok==false && retries<2){
			try {
				// The delete comes first because _id is the primary key, so inserting a name that
				// is already stored would fail.
				database.execSQL("DELETE FROM gamestats where _id = '" + name + "'");
				database.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('" + name + "', '0', '" + value + "')");
				written_ok=true;
			} catch (Exception ex) {
				Log.e("Database exception", ex.toString());
				try{	
					Thread.sleep(200);
				} catch (InterruptedException e){
				}
				retries++;
			}
		}
	}

	public final int getGameStat(String name) {
		int value = 0;

		Cursor cursor = null;
		try {
			cursor = database.query("gamestats", new String[] { "data" }, "_id = '" + name + "' and phoneid = 0", null,
					null, null, null);

			// When no row matches, moveToFirst fails and getInt throws; the catch leaves value at
			// 0.
			cursor.moveToFirst();
			value = cursor.getInt(0);

		} catch (Exception ex) { 
			Log.d("Database Exception", ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
	}

	public final void close() {
		helper.close();
	}

}
