package com.calrolix.SinisterPlanetAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobclix.android.sdk.be;
import com.mobclix.android.sdk.ck;

/**
* Program: The main program.
* Here we setup our stuff and rig it all together.
*/
public class Program extends Activity implements ck, com.mobclix.android.sdk.o {

	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Key under which onSaveInstanceState stores the view bundle and onCreate looks it up.
	 */
	private static String viewStateKey = "Plutoid-view";

	/**
	*  The tag to use when logging ad events.
	*/
	private static String logTag = "MobclixAdvertisingView";

	com.android.vending.licensing.l mLicenseCheckerCallback;
	com.android.vending.licensing.o mChecker;

	/**
	*  The Mobclix banner ad view.
	*/
    MobclixMMABannerXLAdView bannerView;
	AdView adView; /* Admob AdView */
    
    /**
    *  The Mobclix full screen ad.
    */
    be fullScreenAd;
    
    /**
    *  Tells the activity if the requested ad is an advertising banner
    */
    boolean bannerSelected = false;
    
    /*
     * Lastly we set our ad status here.
     */
    boolean adFailed = true;
    boolean adLoaded = false;  

    /*
     * Starts a license check with the stored callback.
     */
    static void access$200(Program program) {
        // Both mChecker and mLicenseCheckerCallback must be set before this is called.
        program.mChecker.a(program.mLicenseCheckerCallback);
    }

    /*
     * Program Loaded Execution Entry Point.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {   
		// requestWindowFeature below must run before setContentView, or the framework throws once
		// content exists.
		super.onCreate(savedInstanceState);
		
		// fullscreen mode
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    
		// setup the layout
		setContentView(R.layout.main);

		// default ad status
		adFailed = true;
		adLoaded = false;
		bannerSelected = false;
        
		/*
		 * Setup the Admob Ad View
		 */
		adView = (AdView)findViewById(R.id.ad);
		adView.a();

		/*
		 * Setup the Mobclix Ad View
		 */
		bannerView = (MobclixMMABannerXLAdView)findViewById(R.id.advertising_banner_view);
		// Set the listener to receive ad request callbacks
		bannerView.a(this);
		bannerView.c();

		// setup full screen ad
		fullScreenAd = new be(this);
         
        // Set the listener to receive ad request callbacks
        fullScreenAd.a(this);
        fullScreenAd.c();
        
        // Display the full screen ad right away
        fullScreenAd.b();
                
        // default ad status: both ad views hidden
        if (adView != null) adView.setVisibility(View.GONE); /* admob ad */
        // Both stay hidden until an ad callback runs; a() and a(int) reveal a view only while
        // bannerSelected is true.
        if (bannerView != null) bannerView.setVisibility(View.GONE); /* mobclix ad */
		
		// Obtain the device ID
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Start the license check; a refusal shows dialog 0
		mLicenseCheckerCallback = new LicenseCallback(this);
		mChecker = new com.android.vending.licensing.o(this, deviceId);
		access$200(this);

	   	// onPause, onResume and onDestroy use mainView with no null check, so this lookup must
	   	// succeed.
	   	mainView = (MainView)findViewById(R.id.SinisterPlanet);
		mainView.activity = this;
		
	   	// Get the populated device specific screen parameters
	   	Globals.density = mainView.getContext().getResources().getDisplayMetrics().density;
		
	   	// If the package lookup fails, Globals.version keeps whatever value it already held.
	   	try {
		   Globals.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
        
        // setup the alert dialog
		if (Globals.density > 1.0f)
			showDialog(1); // compatibility mode disabled, the game will not run
		else
			showDialog(2); // normal launch
	   
		
		// A fresh launch starts in state 7; onPause later saves that as 1 so the intro is not
		// replayed.
		if (savedInstanceState == null) {
			// Initialize the game normally
			mainView.resumeState = 7;
			mainView.setState(7);
		} 
		else {
			// Restore the game from the saved state
			Bundle viewState = savedInstanceState.getBundle(viewStateKey);
			// If the bundle lacks the key, nothing is resumed here and resumeState keeps its
			// existing value.
			if (viewState != null) {
				mainView.resume();
			}
		}
	}
    
    /*
     * Important data structures
     */
    MainView mainView;
    public Handler handler = new GameStateHandler(this);
    
    /**
     * Each id is built once on its first showDialog; later calls with that id reuse the same
     * dialog.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
		switch (id) {
        	case 0:
	        	dialog = new AlertDialog.Builder(this)
	            	.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_body)
					.setPositiveButton(R.string.buy_button, new StoreLinkListener(this))
					.setNegativeButton(R.string.quit_button, new ExitListener(this))
					.setNeutralButton(R.string.tryagain_button, new ReTryListener(this))
		        	.create();
	        	break;
			case 1:
				dialog = new AlertDialog.Builder(this)
					.setTitle("A problem occurred")
					.setMessage("Your device appears to have Compatibility Mode disabled. You may have used a 3rd party tool such as Spare Parts to do this. If you wish to play Sinister Planet you will need to enable Compatibility Mode and restart the application.")
					.setPositiveButton("Exit", new CloseListener(this))
					.create();
				break;
			case 2:
				dialog = new AlertDialog.Builder(this)
					.setTitle("Malaria No More")
					.setMessage(getResources().getString(R.string.motd))
					.setPositiveButton(R.string.donate, new MarketLinkListener(this))
					.setNegativeButton(R.string.no_thanks_button, new DismissListener(this))
					.create();
				break;
			// Any id other than 0, 1 or 2 yields null.
			default:
				break;
		}
        return dialog;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// release all program assets
		mainView.releaseAssets();
		mainView.stopDrawThread();
		
		System.gc();
	}
    
	/* handle clicks from the menu buttons */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mainView != null)
		{
			// Repeat count 0 makes a held key toggle the menu only once.
			if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
				// menu key pressed
				if ((mainView.gameState == 2) || (mainView.gameState == 8)) {
					// resumeState remembers the state to return to; pressing menu again in state 5
					// or 6 restores it.
					mainView.resumeState = mainView.gameState;
					mainView.setState(6);
				} 
				else if (mainView.gameState == 1) {
					mainView.resumeState = mainView.gameState;
					mainView.setState(5);
				}
				else if (mainView.gameState == 5) {
					mainView.menu = null;
					mainView.setState(mainView.resumeState);
				} 
				else if (mainView.gameState == 6) {
					mainView.menu = null;
					mainView.setState(mainView.resumeState);
				}
				return true;
			} 
			else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				// back key pressed
				if (event.isAltPressed()) // shift key pressed?
				{
					if (mainView != null) {
						mainView.menu = null;
					}	
				}
				// Back is always consumed here, so it never reaches the default handling.
				return true;
			} 
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// Slot 10 of touchX and touchY carries the fire button position, so both arrays need at
				// least 11 entries.
				mainView.touchX[10] = mainView.fireButtonX;
				mainView.touchY[10] = mainView.fireButtonY;
				return true;
			}
		}

		// Other keys, and every key while mainView is null, get the default handling.
		return super.onKeyDown(keyCode, event);
	}
    
    /*
	 * Pause all methods
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mainView.resumeState = mainView.gameState;
		if (mainView.gameState == 7) {
			// the intro is resumed with state 1
			mainView.resumeState = 1;
		}
		SoundManager.pauseLoop();
		// setState(0) must come after resumeState is saved, or resuming would restore state 0.
		mainView.setState(0);
		mainView.pause();

		System.gc();
	}
    
	/*
	 * Resume all methods
	 */
    @Override
    public void onResume() {
    	// Without a ready surface no draw thread is started here.
    	if (mainView.surfaceReady)
    		mainView.startDrawThread(mainView.getHolder());
    	
    	// Restores the state saved in onPause, or 7 set by onCreate on a fresh launch.
    	mainView.setState(mainView.resumeState);

    	// wake up the sound manager
		SoundManager.resumeLoop();
    	
    	super.onResume();
    }

    /*
     * Resumes the game in the state saved in resumeState.
     */
    void ResumeGame() {
    	mainView.setState(mainView.resumeState);
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate only checks that this bundle is present; it reads nothing from it.
		outState.putBundle(
				viewStateKey,
				MainView.newBundle());
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    /**
     *  This method is called when the advertising library successfully retrieves an ad.
     */
	@Override
	public final void a() {
		Log.v(logTag, "The ad request was successful!");
		// adFailed and adLoaded are always set as opposites.
		adFailed = false;
		adLoaded = true;
		
		// With bannerSelected false, both views stay hidden as onCreate left them.
		if (bannerSelected) {
			adView.setVisibility(View.GONE);
			bannerView.setVisibility(View.VISIBLE);
		}
        
	}
    
    /**
     *  This method is called if the advertising library encounters an error while
     *  loading an ad.
     */
	@Override
	public final void a(int code) {
	   	Log.v(logTag, "The ad request failed with error code: " + code);
		adFailed = true;
		adLoaded = false;
        
		if (bannerSelected) {
			bannerView.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
     *  This method is called every time an ad is touched
     */
	@Override
	public final void b() {
		Log.v(logTag, "Ad clicked!");
	}
    
    /**
     *  This method is called when the ad request returns an open allocation code.
     */
	@Override
	public final boolean b(int code) {
	   	Log.v(logTag, "The ad request returned open allocation code: " + code);
	   	return false;
	}
    
    /**
     *  Keywords used for ad targeting.
     */
	@Override
	public final String c() {
        return "space,arcade,game";
	}
    
    /*
     * Mobclix full screen ad failed to load.
     */
	@Override
	public final void c(int code) {
        Log.v(logTag, "MobclixFullScreenAdView failed to load with error code: " + code);
    }
    
    /*
     * Mobclix full screen ad display start.
     */
    @Override
    public final void d() {
        Log.v(logTag, "MobclixFullScreenAdView presented.");
    }
    
    /*
     * Mobclix full screen ad display end.
     */
    @Override
    public final void e() {
        Log.v(logTag, "MobclixFullScreenAdView dismissed.");
    }
	
    /**
     *  This method is called when the full screen ad has loaded; the ad is then shown.
     *  @param view MobclixFullScreenAdView instance that loaded the ad
     */
    @Override
    public final void a(be view) {
        Log.v(logTag, "MobclixFullScreenAdView loaded.");
        view.b();
    }
    
    /**
     *  This method is called when the user taps on a custom ad.
     *
     *  @param responseString The string for the touch event received from the advertising library
     */
    @Override
    public final void a(String responseString) {
        Log.v(logTag, "The custom ad responded with '" + responseString + "' when touched!");
    }
	
}
