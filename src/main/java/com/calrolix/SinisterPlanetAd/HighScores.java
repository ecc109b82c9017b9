package com.calrolix.SinisterPlanetAd;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.net.URLEncoder;

/**
 * Merges remote and local high scores through the database and keeps a 20-entry array for display.
 */
public final class HighScores {
	public static ScoreRecord[] scores = new ScoreRecord[20];
	private static String baseUrl = "http://scores.example/php/android/";

    public static void downloadScores(Context context){
    	/*
	    	Retrieve scores from webserver and save in the database
	    	so we can provide a unified highscore list merged with local game
	    	scores
    	*/
		try{
			String scoreUrl = System.getProperty("sinisterplanet.scores.url", HighScores.baseUrl);
			scoreUrl += "score2.php?gameid=3";
			scoreUrl += "&v="+Globals.version;
			// Get remote highscores and split the response body into records
			String[] lines = HttpRequest.httpGet(scoreUrl).body.split("~");
			// Open database
			DatabaseAdapter d = new DatabaseAdapter(context);
			d.open();
			// Empty the highscore cache table
			d.execute("delete from remote_highscores");
			// Process each record & store
			for (int a=0; a<lines.length; a++){
				try {
					// A record with too few fields, or with non-numeric points or wave, is logged
					// and skipped; the rest still load.
					String[] details = lines[a].split("=");
					d.insertScore(details[0], details[1], Integer.parseInt(details[2]), Integer.parseInt(details[3]), details[4], "R", "remote_highscores");
				} catch (Exception e){
					Log.e("getScores()", "Exception: "+e.toString());
				}
			}
			// Import any remote scores that we don't have locally
    		d.execute("insert into " +
    				"local_highscores(uuid, name, points, wave, time, source) " +
    				"select uuid, name, points, wave, time, 'R' from remote_highscores " +
    				"where uuid not in (select uuid from local_highscores);");
			d.close();
    	}catch (Exception e){
			Log.e("getScores()", e.toString());
		}
    }
    
    /**
     * This is a case-insensitive substring match, so any name that merely contains one of these
     * words is hidden.
     */
    private static boolean containsProfanity(String name){
    	/*
    	 * Check the players name for profanity.
    	 */
		return	name.toLowerCase().contains("shit") ||
				name.toLowerCase().contains("fuck") ||
				name.toLowerCase().contains("cock") ||
				name.toLowerCase().contains("ball") ||
				name.toLowerCase().contains("asshole") ||
				name.toLowerCase().contains("tits") ||
				name.toLowerCase().contains("dick") ||
				name.toLowerCase().contains("penis") ||
				name.toLowerCase().contains("cunt") ||
				name.toLowerCase().contains("shit") ||
				name.toLowerCase().contains(" is a ") ||
				name.toLowerCase().contains("sucks");
    }
  
	public static ScoreRecord[] loadScores(Context context){
		/*
	    	Load the highscores saved in the database in 
	    	to memory ready to display
    	*/
		for (int a=0; a<20; a++){
			// All 20 entries are reset to blank so that unused positions show empty.
			scores[a] = new ScoreRecord("","",0,0);
		}
		DatabaseAdapter d = new DatabaseAdapter(context);
		d.open();
		ScoreRecord thisScore;
		Cursor c;
		// 10 top scores
		c = d.queryHighscores(0);
		int scoreCount = 0;
		if (c.moveToFirst()) {
			do {
				thisScore = new ScoreRecord(	c.getString(c.getColumnIndex("uuid")),
												c.getString(c.getColumnIndex("name")),
												c.getInt(c.getColumnIndex("points")),
												c.getInt(c.getColumnIndex("wave")));
				if (!HighScores.containsProfanity(thisScore.name))
				{
					scores[scoreCount] = thisScore;
					scoreCount ++ ;
				}
			} while (c.moveToNext() && scoreCount<10);
		}
		c.close();
		// This week's top scores, from index 10
		c = d.queryHighscores(1);
		scoreCount = 10;
		if (c.moveToFirst()) {
			do {
				thisScore = new ScoreRecord(	c.getString(c.getColumnIndex("uuid")),
												c.getString(c.getColumnIndex("name")),
												c.getInt(c.getColumnIndex("points")),
												c.getInt(c.getColumnIndex("wave")));
				if (!containsProfanity(thisScore.name)){
					scores[scoreCount] = thisScore;
					scoreCount ++;
				}
			} while (c.moveToNext() && scoreCount<20);
		}
		c.close();
		d.close();
		return scores;
	}
	
	public static void uploadScores(Context context){
		/*
		 * All the local highscores on the phone are uploaded to the server
		 */
		try {
			String scoreUrl;
			Cursor c;
			DatabaseAdapter d = null;
			
			scoreUrl = "";
			d = new DatabaseAdapter(context);
			d.open();
			c = d.queryLocalScores();
			if (c.moveToFirst()) {
				// Count the records
				int count = 0;
				// At most 20 local rows are sent, each as one set of array parameters followed by
				// "&".
				do {
					String id = c.getString(c.getColumnIndex("uuid"));
					String name = c.getString(c.getColumnIndex("name"));
					int points = c.getInt(c.getColumnIndex("points"));
					int wave = c.getInt(c.getColumnIndex("wave"));
					String time = c.getString(c.getColumnIndex("time"));
					// Computed in int and then widened to double, so it is sent as e.g. "337.0"
					// for 5000 points (25027 % 12345).
					double cs = (points * 5 + 27) % 12345;
					scoreUrl += "gameid[]=3&uuid[]="+id+"&name[]="+URLEncoder.encode(name, "UTF-8")+"&score[]="+points+"&wave[]="+wave+"&time[]="+time+"&cs[]="+cs+"&";
					count++;
				} while (c.moveToNext() && count<20);
			}
			c.close();
			d.close();
			// Make the request
			HttpRequest.httpPost(System.getProperty("sinisterplanet.scores.url", HighScores.baseUrl)+"/postscore2.php", scoreUrl);
    	}catch (Exception e){
			Log.e("getScores()", e.toString());
		}
	}
}
