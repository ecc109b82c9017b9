/*
 * Reads and writes named integer settings, opening and closing a new DatabaseAdapter on each call.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.Context;
import android.database.Cursor;

public final class SettingsStore {

	public static int getSetting(Context context, String key){
		DatabaseAdapter database = new DatabaseAdapter(context);
		database.open();

		Cursor cursor = database.rawQuery("SELECT value FROM SETTINGS WHERE name = ?", new String [] { key });
		// An unknown key leaves the cursor empty, so getInt throws to the caller.
		cursor.moveToFirst();
		int value = cursor.getInt(cursor.getColumnIndex("value"));

		cursor.close();
		database.close();

		return value;
	}

	public static void putSetting(Context context, String key, int value){
		DatabaseAdapter database = new DatabaseAdapter(context);
		database.open();

		// Quotes in the key are doubled to keep the literal valid; an unknown name updates no row.
		database.execute("UPDATE settings SET value = " + value + " WHERE name = '"
				+ String.valueOf(key).replace("'", "''") + "'");

		database.close();
	}
}
