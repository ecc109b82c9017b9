/*
 * Builds the highscores database: two highscore tables with identical columns, a settings table
 * with four defaults, a one-row lvlinfo table, and gamestats and achievements keyed by a text _id.
 * onCreate drops every table before creating it, so running it over existing data resets
 * everything. onUpgrade uses exactly that, discarding all scores and stats on a version change.
 * Each gamestats row starts at 0, which is the value DatabaseAdapter.getGameStat returns until
 * saveGameStat replaces it.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper{
	DatabaseHelper(Context context) {
		// Schema version 32; raising it makes existing installs go through onUpgrade, which wipes
		// the stored data.
		super(context, "highscores", null, 32);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS local_highscores");
		db.execSQL("DROP TABLE IF EXISTS remote_highscores");
		db.execSQL("DROP TABLE IF EXISTS settings");
		db.execSQL("DROP TABLE IF EXISTS lvlinfo");
		db.execSQL("DROP TABLE IF EXISTS gamestats");
		db.execSQL("DROP TABLE IF EXISTS achievements");
		
		db.execSQL("create table remote_highscores (_id integer primary key autoincrement, uuid text not null, name text not null, source char(1) not null,wave integer not null,time datetime not null,info char(255) null,points integer not null);");
		db.execSQL("create table local_highscores (_id integer primary key autoincrement, uuid text not null, name text not null, source char(1) not null,wave integer not null,time datetime not null,info char(255) null,points integer not null);");
		db.execSQL("create table settings (_id integer primary key autoincrement, name text not null, value integer not null);");
		db.execSQL("create table lvlinfo (lvldate datetime not null);");
		// Because _id is the primary key, inserting a name that already exists fails.
		db.execSQL("create table gamestats (_id char(255) primary key, phoneid text not null, data integer not null);");
		db.execSQL("create table achievements (_id char(255) primary key, phoneid text not null,  data integer not null);");
		
		// Populate settings table.
		db.execSQL("INSERT INTO settings(name, value) VALUES ('soundLevel', 10)");
		db.execSQL("INSERT INTO settings(name, value) VALUES ('fireButtonPosition', 0)");
		db.execSQL("INSERT INTO settings(name, value) VALUES ('gameSpeed', 75)");
		db.execSQL("INSERT INTO settings(name, value) VALUES ('planetDisplay', 1)");
		// lvlinfo starts with a single row one hour past the current time, as SQLite's
		// datetime('now') reports it in UTC.
		db.execSQL("INSERT INTO lvlinfo(lvldate) VALUES (datetime('now', '+1 hours'))");
		
		// Populate gamestats table.
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('IT\\''S SO BEAUTIFUL', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('FROM MY SHIPS WITH LOVE', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('OVER NINE THOUSAND!', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('CAN\\''T TOUCH THIS', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('GET YOUR DIRTY HANDS OFF ME...', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('UNTOUCHABLE', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('WITCH DOCTOR', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('WHICHSPACE? TRY BITCH SPACE', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('MAXIMUM POWER', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('RICKROLLED', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('REEL IN THE MONEY', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('I MEAN BUSINESS', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('SHARPSHOOTER', '0', '0')");
		
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('PLANET GLIESE', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('PLANET STRAUMENI', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('PLANET DANTOOINE', '0', '0')");
		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('PLANET TYR', '0', '0')");

		db.execSQL("INSERT INTO gamestats(_id, phoneid, data ) values ('PLANET SINISTER', '0', '0')");
		
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		
		onCreate(db);
	}
	
	
};
