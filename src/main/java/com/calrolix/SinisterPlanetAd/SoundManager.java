/*
 * Plays sound effects and one looping track through MediaPlayer objects held in a static map keyed
 * by raw resource id. init must run first, because it creates the map and fetches the
 * AudioManager. loadSounds then creates a player for each resource. The play methods look up a
 * player by id and rewind it to the start if it is already playing. The looping flag links
 * startLoop, stopLoop, pauseLoop and resumeLoop, which all act on the gemdroids player, and
 * release empties the map.
 */
package com.calrolix.SinisterPlanetAd;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

public final class SoundManager {
    private static HashMap sounds;
    private static boolean looping = false;
    private static AudioManager audioManager;
    private static Context context;
    private static SoundManager instance;
    private static long playUntil;
    
    public static int playSoundTimed(int index, long delay) {
    	// When Globals.soundLevel is 0, nothing plays and 0 is returned. Every other case
    	// returns 1, even when no player is loaded for the id.
    	if (Globals.soundLevel == 0){
    		return 0;
    	}
    	playUntil = System.currentTimeMillis() + delay;
    	// Keys are resource ids, so index must be an R.raw value; a miss returns null and nothing
    	// plays.
    	MediaPlayer player = (MediaPlayer)sounds.get(index);
    	if (player != null) {
        	if (player.isPlaying()){
        		player.seekTo(0);
        	}
    		player.start(); 
        }
    	return 1;
    }
    
    public static int playSoundAtVolume(int index, float volume) {
    	if (Globals.soundLevel == 0){
    		return 0;
    	}
    	// Scale the volume by the current stream volume
    	float streamVolumeCurrent = audioManager .getStreamVolume(AudioManager.STREAM_MUSIC);
    	float streamVolumeMax = audioManager .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Scales the requested volume by the music stream's current level. For example, 1.0 at
    	// stream level 5 of 15 gives about 0.33, and a muted stream gives 0.
    	volume = (volume * streamVolumeCurrent) / streamVolumeMax;
    	MediaPlayer player = (MediaPlayer)sounds.get(index);
    	if (player != null) {
        	if (player.isPlaying()){
        		player.seekTo(0);
        	}
        	// The volume stays set on this player, so later playSoundTimed or playSoundDelayed
        	// calls reuse the last value set here.
        	player.setVolume(volume, volume);
    		player.start(); 
        }
    	return 1;
    }
    
    public static int playSoundDelayed(int index, long delay) {
    	if (Globals.soundLevel == 0){
    		return 0;
    	}
    	playUntil = System.currentTimeMillis() + delay;
    	MediaPlayer player = (MediaPlayer)sounds.get(index);
    	if (player != null) {
        	if (player.isPlaying()){
        		player.seekTo(0);
        	}
    		player.start(); 
        }
    	return 1;
    }
    
    /**
     * The trailing numbers only mark load order; the map is keyed by resource id, not by these
     * numbers. Calling this again replaces the earlier player for each id.
     */
    public static void loadSounds(){
    	loadSound(R.raw.shoot); 
    	loadSound(R.raw.powerup); // 1
		loadSound(R.raw.explosion); //2
		loadSound(R.raw.slow_explode);
		loadSound(R.raw.glass); //4
		loadSound(R.raw.alien_3);//5
    	loadSound(R.raw.endoflevel);//6
		loadSound(R.raw.incoming); //7
    	loadSound(R.raw.gem); //8
    	loadSound(R.raw.alien_6);
    	
    	loadSound(R.raw.baiter); // 10
    	loadSound(R.raw.press1); //11
    	loadSound(R.raw.sound2); // 12
    	loadSound(R.raw.sound3_fast); //13
    	loadSound(R.raw.sound8); //14
    	loadSound(R.raw.sound45); //15
    	loadSound(R.raw.sound57); //16
    	loadSound(R.raw.sound97); //17
    	loadSound(R.raw.chomp); //18
    	loadSound(R.raw.extralife); //19
    	
    	loadSound(R.raw.alien5_dead); // 20
    	loadSound(R.raw.alien_shoot); //21
    	loadSound(R.raw.alien_6_muted); //22
    	loadSound(R.raw.click); //23
    	loadSound(R.raw.beep); //24
    	loadSound(R.raw.smartbomb); //25
    	loadSound(R.raw.challenge); //26
    	loadSound(R.raw.chink); //27
    	loadSound(R.raw.moneyup); //28
    	loadSound(R.raw.planetdown);
    	
    	loadSound(R.raw.planetexplode);
    	loadSound(R.raw.gemdroids);
    	loadSound(R.raw.achievement);

    }
    
    private static void loadSound(int resourceId) {
    	// MediaPlayer.create returns null if the resource cannot be prepared; the null is stored,
    	// and the play methods skip it.
    	sounds.put(resourceId, MediaPlayer.create(context, resourceId));
    }
    
    /**
     * Private because every member is static.
     */
    private SoundManager(){
    }
    
    /**
     * Releases every player. After release the map is empty, so play calls find no player until
     * loadSounds runs again, and the title loop is no longer marked as playing.
     */
    public static void release(){
    	for (Object player : sounds.values()) {
    		if (player != null) ((MediaPlayer) player).release();
    	}
    	sounds.clear();
    	looping = false;
    	audioManager.unloadSoundEffects();
    	instance = null;
    }
    
    public static void init(Context context){
    	SoundManager.context = context;
    	sounds = new HashMap();
        audioManager = (AudioManager) SoundManager.context.getSystemService(Context.AUDIO_SERVICE);
    }

	public static void startLoop() {
		// The flag keeps a second call from restarting the track. With sound off, nothing starts
		// and the flag stays false, so later stop, pause and resume calls do nothing.
		if (SoundManager.looping || Globals.soundLevel==0){
			return;
		}
		playSoundAtVolume(R.raw.gemdroids, 1);
    	MediaPlayer player = (MediaPlayer)sounds.get(R.raw.gemdroids);
    	try {
    		// Looping is switched on after start. A missing player throws here and the error is
    		// only logged, and looping is still set to true below.
    		player.setLooping(true);
    	}catch (Exception e) {
    		Log.e("MediaPlayer", "Error looping sound");
    	}
    		
		SoundManager.looping = true;
	}
	
	public static void stopLoop(){
		if (SoundManager.looping){
			pausePlayer();
			// Clearing the flag lets startLoop play the track again; a paused MediaPlayer resumes
			// from where it stopped.
			looping = false;
		}
	}
	
	public static void pauseLoop(){
		if (looping){
			// Unlike stopLoop, this keeps the flag set so resumeLoop can restart the same player.
			pausePlayer();
		}
	}
	
	public static void resumeLoop(){
		if (looping){
			MediaPlayer player = (MediaPlayer)sounds.get(R.raw.gemdroids);
			try {
				player.start();
			}catch (Exception e) {
				Log.e("MediaPlayer", "Error playing sound");
			}
		}
	}
	
	private static void pausePlayer(){
		MediaPlayer player = (MediaPlayer)sounds.get(R.raw.gemdroids);
		try {
			player.pause();
		}catch (Exception e) {
			Log.e("MediaPlayer", "Error playing sound");
		}
	}
}
