/*
 * Runs the live wallpaper's settings screen and keeps the renderer's static state in step with it.
 * On each resume it publishes this instance into the renderer's static fields, rebuilds the
 * preference list from XML and appends recommended links, and starts billing on a new thread.
 * Click listeners open pickers, store pages and dialogs. Change listeners write the new value to
 * shared preferences, which calls back into onSharedPreferenceChanged and then
 * applyPreferenceChange to copy the value into renderer and bill fields. onCreate also chains two
 * background tasks that look up the public IP address and then its country code, and stores that
 * code.
 */
package com.lansavan.fallingmoneywallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavan.fallingmoneywallpaperlte.R;
import com.lansavan.opengleslivewallpaper.core.IconPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AdManager;
import unnamed.FallingBill;
import unnamed.FallingMoneyRenderer;
import unnamed.PermissionCompat;
import unnamed.PermissionUtil;
import unnamed.UriPathResolver;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * False from onCreate until onPostCreate, and set false again in onDestroy; being static, it
	 * reflects whichever instance last ran those callbacks.
	 */
	public static boolean activityReady = false;
	/**
	 * Holds the most recent billing start-up thread; startRefreshThread interrupts and replaces it
	 * on every resume.
	 */
	public static Thread refreshThread = null;
	/**
	 * These three listeners are built in initListeners; configurePreferences does nothing while
	 * changeListener or clickListener is still null.
	 */
	OnPreferenceClickListener clickListener = null;
	OnPreferenceChangeListener changeListener = null;
	OnPreferenceChangeListener backgroundChangeListener = null;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The renderer's static context, settings and activity fields point at this instance from
		// here on; onDestroy sets settings and activity back to null.
		activityReady = false;
		FallingMoneyRenderer.appContext = getApplicationContext();
		if (FallingMoneyRenderer.logger != null) FallingMoneyRenderer.logger.setActivity(this);
		FallingMoneyRenderer.settings = this;
		FallingMoneyRenderer.activity = this;
		
		// Listeners must exist before configurePreferences can attach them to preferences.
		initListeners();
		
     	// The literal package name contains the searched text, so the country lookup runs on every
     	// create.
     	if ("com.lansavan.fallingmoneywallpaperlte".contains("fallingmoney")) fetchCountryCode();
   
		
		Bundle bundle = new Bundle();
		bundle.putString("destination", "Settings");
		FallingMoneyRenderer.analytics.logEvent("app_open", bundle);
		}
	
	
	/**
	 * Only builds the listener objects; configurePreferences and addRecommendedLinks attach them
	 * to preferences.
	 */
	public void initListeners() {
		//set up click listener and change listeners
		
		clickListener = new OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference) {
					String key = preference.getKey();
					// Returning false lets the preference handle the click itself; the
					// recommended-link branch leaves it false.
					boolean processed = false;
					
					
					if (key.equals(FallingMoneyRenderer.backgroundKey)) {
						Intent chooseBackgroundActivity = new Intent (FallingMoneyRenderer.appContext, ChooseBackgroundActivity.class);
						startActivity(chooseBackgroundActivity);
						processed = true;
						}
					else
					if (key.equals(FallingMoneyRenderer.moreKey)) {
						FallingMoneyRenderer.openStoreWithFallback(FallingMoneyRenderer.appContext.getString(R.string.all_apps), FallingMoneyRenderer.appContext.getString(R.string.all_apps_web), getApplicationContext());
						processed = true;
						}
					else
					if (key.contains("prefLink")) { 
						FallingMoneyRenderer.openStore(getString(getResources().getIdentifier(key+"_url", "string", getPackageName())), getApplicationContext());
						}
					else
					if (key.equals(FallingMoneyRenderer.versionKey)) {
						FallingMoneyRenderer.rateApp();
						Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();
						processed = true;
						}
					else
					if (key.equals(FallingMoneyRenderer.shareKey)) {
						FallingMoneyRenderer.shareApp(FallingMoneyRenderer.appContext);
						processed = true;
						}
					else
					if (key.equals(FallingMoneyRenderer.aboutKey)) {
						showHelpDialog();
						processed = true;
						}
					else
					if (key.equals(FallingMoneyRenderer.fullVersionKey)) {
						// Locked lite-version preferences carry fullVersionKey and are list
						// preferences; any dialog they already opened is dismissed before the buy
						// dialog appears.
						if ((((ListPreference)preference).getDialog() != null)) ((ListPreference)preference).getDialog().dismiss();
						FallingMoneyRenderer.showBuyFullDialog();
						processed = true;
						}
					else
					if (key.equals(FallingMoneyRenderer.particleTypeKey)) {
						Intent packsSelectionActivity = new Intent (FallingMoneyRenderer.appContext, PacksSelectionActivity.class);
						startActivity(packsSelectionActivity);
						processed = true;
						}
					
					return processed;
					}
			};

		
		changeListener = new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Booleans and Strings are saved at once and true lets the preference keep the
				// value; any other value type returns false, so the preference does not update.
				// Saving fires onSharedPreferenceChanged, which applies the value.
				boolean processed = true;
				String key = preference.getKey();

				if (newValue instanceof Boolean) putBooleanPref(key, (Boolean)newValue);
				else
				if (newValue instanceof String) putStringPref(key, (String)newValue);
				else processed = false;
				
				return processed;
				}
		};
		
		////////////////////////////////////////////////////////////////////////////////////////////
		
		backgroundChangeListener = new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean processed = false;
				String key = preference.getKey();
				
				if (newValue instanceof Boolean ) {
					putBooleanPref(key, (Boolean)newValue);
					processed = true;
					}
				else
				if (newValue instanceof String ) {
					// The list value is an integer string: 0 selects the built-in background
					// screen, any other value opens the system image picker.
					int value = Integer.valueOf((String)newValue);
					
					if (value == 0) {
						Intent chooseBackgroundActivity = new Intent (FallingMoneyRenderer.appContext, ChooseBackgroundActivity.class);
						startActivity(chooseBackgroundActivity);
						// Choosing the built-in screen clears the stored custom image path and
						// resets the background aspect ratio to 1.
						FallingMoneyRenderer.backgroundPath = "";
						LiveWallpaperSettings.putStringPref(FallingMoneyRenderer.backgroundPathKey, FallingMoneyRenderer.backgroundPath);
						FallingMoneyRenderer.background.aspectRatio = 1.0f;
						}
					else {
						//use Android gallery for getting images
						int permissionCheck = PermissionCompat.checkPermission(LiveWallpaperSettings.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
							if (!PermissionUtil.shouldShowRationale(LiveWallpaperSettings.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
								String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
								PermissionUtil.requestPermissions(LiveWallpaperSettings.this, permissions, 120);
								}
							
						
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Below API 19 a GET_CONTENT chooser is used with request 200; from API 19
						// OPEN_DOCUMENT with a persistable grant flag is used with request 300,
						// which onActivityResult later turns into a persisted permission.
						if (Build.VERSION.SDK_INT < 19) {
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, getString(R.string.background)), 200);
							}
						else {
							intent.setAction(Intent.ACTION_OPEN_DOCUMENT); //for Android 4.4 && up
							intent.addCategory(Intent.CATEGORY_OPENABLE); //for Android 4.4 && up
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
							intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
							startActivityForResult(intent, 300);
							}
						}
					
					// The list choice is saved right after the picker is launched; the picked
					// image path only arrives later in onActivityResult.
					putStringPref(key, (String)newValue);
					processed = true;
					}
				
				return processed;
				}
		};
		
	}



	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		activityReady = true;
		}
	
	
	@Override
	protected void onDestroy() {
		// Billing is stopped before the static references to this instance are cleared.
		FallingMoneyRenderer.stopBilling();
		FallingMoneyRenderer.settings = null;
		FallingMoneyRenderer.activity = null;
		activityReady = false;
		super.onDestroy();
		}



	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
	    try {
	        packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	


	@SuppressWarnings("deprecation")
	private void addRecommendedLinks(PreferenceScreen screen, Context settingsActivityContext) {
		
		// Links go into the category with key recommended.
		PreferenceCategory category = (PreferenceCategory)screen.findPreference("recommended");
		String url = "";
		int count = 0;
		Preference linkPreference;
		
		PackageManager pm = settingsActivityContext.getPackageManager();
		boolean appInstalled = false;

		// Counts up from prefLink1 until no string named prefLinkN_name exists, since
		// getIdentifier returns 0 for a missing resource; with only prefLink1_name and
		// prefLink2_name the loop stops at i = 3.
		for (int i = 1; ; i++) {
			String prefLinkName = "prefLink"+i;
			final int linkNameResource = getResources().getIdentifier(prefLinkName+"_name", "string", getPackageName());
			if (linkNameResource == 0) break;
		
			final int linkUrlResource = getResources().getIdentifier(prefLinkName+"_url", "string", getPackageName());
			url = getString(linkUrlResource);
				
			// The package name is the link URL from its twelfth character on; links to apps that
			// are already installed are skipped and not counted.
			appInstalled = isPackageInstalled(url.substring(11), pm);
			if (appInstalled) continue;
	        
			linkPreference = new IconPreference(settingsActivityContext);
			linkPreference.setKey(prefLinkName);
			linkPreference.setTitle(getString(linkNameResource));
			linkPreference.setOnPreferenceClickListener(clickListener);
			category.addPreference(linkPreference);
			count++;
			}
		
	    // The whole category is removed when every link was skipped or none were defined.
	    if (count == 0) screen.removePreference(category);
	    }


	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// The screen is cleared and reloaded from XML on each resume; the reloaded preferences
		// carry no listeners until configurePreferences attaches them.
		if (getPreferenceScreen() != null) getPreferenceScreen().removeAll();
		FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.SETTINGS;
		
		FallingMoneyRenderer.activity = this;
		FallingMoneyRenderer.settings = this;
		AdManager.setupAds(this);

		
		addPreferencesFromResource(R.xml.settings);
		addRecommendedLinks(getPreferenceScreen(), getApplicationContext());


		// Unregistering first means repeated resumes leave a single registration; onPause removes
		// it again.
		FallingMoneyRenderer.prefs.unregisterOnSharedPreferenceChangeListener(this);
		FallingMoneyRenderer.prefs.registerOnSharedPreferenceChangeListener(this);

		
		// Billing is started anew on a fresh thread at every resume.
		startRefreshThread();

		
		// A negative rating means the app is unrated. The current uptime in seconds, wrapped by
		// timeWrapMillis, is stored, and the rate dialog opens once it is at least 30 ahead of
		// lastUpdateSeconds; for example, 135 against 100 gives 35 and shows it.
		if (FallingMoneyRenderer.rating < 0) {
			FallingMoneyRenderer.lastRenderSeconds = (SystemClock.uptimeMillis()/1000)%FallingMoneyRenderer.timeWrapMillis; //save current time, but keep time track in bounds of a wrap
			if ((FallingMoneyRenderer.lastRenderSeconds - FallingMoneyRenderer.lastUpdateSeconds) >= 30) FallingMoneyRenderer.showRateDialog();
			}
		else
			if (FallingMoneyRenderer.rating > 3.9) FallingMoneyRenderer.showCountryDialog();
		}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stored preference changes are not applied to the renderer while the screen is paused.
		FallingMoneyRenderer.prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	
	
	
	@Override
	public void onBackPressed() {
		// The activity closes only when the ad manager shows no interstitial.
		if (!AdManager.showInterstitialIfReady()) super.onBackPressed();
		}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The renderer's static fields are pointed at this instance again before the result is
		// handled.
		FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.SETTINGS;
		FallingMoneyRenderer.activity = this;
		FallingMoneyRenderer.settings = this;
		
		// Requests 200 and 300 come from the image picker started by backgroundChangeListener.
		if ((requestCode == 200) || (requestCode == 300)) {
		    if (resultCode == RESULT_OK && data != null) {
		        Uri selectedImage = data.getData();
		        grantUriPermission("com.lansavan.fallingmoneywallpaperlte", selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        
		        if (selectedImage != null && !selectedImage.toString().isEmpty()) {
		            if (Build.VERSION.SDK_INT >= 19 && requestCode == 300) {
		        		// For OPEN_DOCUMENT results on API 19 and up, the read grant from the
		        		// returned intent is made persistable so the image can still be read
		        		// later.
		        		int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION));
		            	getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);
	                	}
		            // A null path leaves the stored background path and the renderer untouched.
		            String filePath = UriPathResolver.getFilePath(this, selectedImage);
		            
		        	if (filePath != null) {
		        		FallingMoneyRenderer.backgroundPath = filePath;
		        		putStringPref(FallingMoneyRenderer.backgroundPathKey, FallingMoneyRenderer.backgroundPath);
		        		Bundle bundle = new Bundle();
		        		bundle.putString("content_type", "Choose background");
		        		bundle.putString("item_id", "Own background image");
		        		FallingMoneyRenderer.analytics.logEvent("select_content", bundle);

		        		FallingMoneyRenderer.needsShaderReload = true; //needs to reload shader and texture for background
		            	}

		            }
		        }
	        }

		// Every request code, including 200 and 300, is offered to the billing helper first; when
		// it does not consume the result, or there is no helper, the superclass receives it.
		if (FallingMoneyRenderer.billingHelper != null) {
			if (!FallingMoneyRenderer.billingHelper.handleActivityResult(requestCode, resultCode, data))
    	          super.onActivityResult(requestCode, resultCode, data);
    	    	  }
    	else super.onActivityResult(requestCode, resultCode, data);
    	
		}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 120: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					}
					break;
				}
			}
		}
	
	
	public void startRefreshThread() {
		// Any earlier thread is interrupted and dropped before a new one is created.
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
			}
		
		refreshThread = new Thread(new Runnable(){ 
			public void run() {
				// Off the main thread, the renderer's static fields are republished, then billing
				// is started.
				FallingMoneyRenderer.logger.setActivity(LiveWallpaperSettings.this);
				FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.SETTINGS;
				FallingMoneyRenderer.activity = LiveWallpaperSettings.this;
				FallingMoneyRenderer.settings = LiveWallpaperSettings.this;
				FallingMoneyRenderer.appContext = getApplicationContext();
				
				//initialize billing
				FallingMoneyRenderer.startBilling();
				}
			});
					
		refreshThread.start();
		}


	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// The passed preferences object is ignored; only the key matters, and the value is read
		// from the renderer's preferences.
		applyPreferenceChange(FallingMoneyRenderer.prefs, key);
		
		return;
		}



	public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.help, null);
        TextView description = (TextView)layout.findViewById(R.id.helpTextView);
        // Without the full version the description gets the lite word in parentheses before the
        // help text.
        if (FallingMoneyRenderer.fullVersionOwned) description.setText(getString(R.string.description) + "\n\n" + getString(R.string.help_text));
        else description.setText(getString(R.string.description) + " (" + getString(R.string.lite_word) + ")" + "\n\n" + getString(R.string.help_text));

        builder.setView(layout);
        builder.setTitle(getString(R.string.about_word));
        builder.show();

		// Opening the help dialog is logged as a view_item analytics event.
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "Help");
		bundle.putString("item_name", "Help");
		bundle.putString("item_category", "interaction");
		FallingMoneyRenderer.analytics.logEvent("view_item", bundle);
		return;
		}


	

	/**
	 * Copies the stored value for a known key into the matching renderer or bill field, passing
	 * the current value as default so a missing entry keeps it; unknown keys are ignored.
	 */
	public void applyPreferenceChange(SharedPreferences sp, String key) {
		if (key.equals(FallingMoneyRenderer.particlesAmountKey)) {
			FallingMoneyRenderer.particlesAmount = getIntPref(key, FallingMoneyRenderer.particlesAmount); //set particles amount
			// Changing the particle amount or value resets the particle slots so the new setting
			// takes effect.
			FallingMoneyRenderer.resetParticleSlots();
			}
		else
		if (key.equals(FallingMoneyRenderer.performanceKey)) {
			FallingMoneyRenderer.targetFps = getFloatPref(key, FallingMoneyRenderer.targetFps); //set target fps
			// A negative target fps gives a frame interval of 0; otherwise the interval is 1000
			// divided by the fps, truncated, so 30 fps gives 33 ms and 60 fps gives 16 ms.
			if (FallingMoneyRenderer.targetFps < 0.0f) FallingMoneyRenderer.frameIntervalMillis = 0;
			else FallingMoneyRenderer.frameIntervalMillis = (long)(1000.0f/FallingMoneyRenderer.targetFps);
			}
		else
		if (key.equals(FallingMoneyRenderer.particleValueKey)) {
			FallingMoneyRenderer.particleValue = getIntPref(key, FallingMoneyRenderer.particleValue);
			FallingMoneyRenderer.resetParticleSlots();
			}
		else
		if (key.equals(FallingMoneyRenderer.texturesQualityKey)) {
			FallingMoneyRenderer.texturesQuality = getFloatPref(key, FallingMoneyRenderer.texturesQuality);
			FallingMoneyRenderer.needsShaderReload = true; //needs to reload shader and texture
			}
		else
		if (key.equals(FallingMoneyRenderer.cameraTypeKey)) {
			FallingMoneyRenderer.cameraType = getIntPref(key, FallingMoneyRenderer.cameraType);
			// Camera type and shadows changes also call updateSettings; the other flags are only
			// stored.
			FallingMoneyRenderer.updateSettings();
			}
		else
		if (key.equals(FallingMoneyRenderer.continuousKey)) {
			FallingMoneyRenderer.continuousMode = getBooleanPref(key, FallingMoneyRenderer.continuousMode);
			}
		else
		if (key.equals(FallingMoneyRenderer.intervalKey)) {
			FallingBill.clearInterval = getLongPref(key, FallingBill.clearInterval); //set clear interval
			}
		else
		if (key.equals(FallingMoneyRenderer.shadowsKey)) {
			FallingMoneyRenderer.shadowsSetting = getBooleanPref(key, FallingMoneyRenderer.shadowsSetting);
			FallingMoneyRenderer.updateSettings();
			}
		else
		if (key.equals(FallingMoneyRenderer.touchingKey)) {
			FallingMoneyRenderer.touchingSetting = getBooleanPref(key, FallingMoneyRenderer.touchingSetting);
			}
		else
		if (key.equals(FallingMoneyRenderer.shakingKey)) {
			FallingMoneyRenderer.shakingSetting = getBooleanPref(key, FallingMoneyRenderer.shakingSetting);
			}
		else
		if (key.equals(FallingMoneyRenderer.quickSettingsKey)) {
			FallingMoneyRenderer.quickSettingsSetting = getBooleanPref(key, FallingMoneyRenderer.quickSettingsSetting);
			}
		else
		if (key.equals(FallingMoneyRenderer.particleSizeKey)) {
			FallingBill.scale = getFloatPref(key, FallingBill.scale);
			}
		else
		if (key.equals(FallingMoneyRenderer.particleSpeedKey)) {
			// Speed and spin factors are set through their setters rather than assigned directly.
			FallingBill.setSpeedFactor(getFloatPref(key, FallingBill.speedFactor));
			}
		else
		if (key.equals(FallingMoneyRenderer.whirlingSpeedKey)) {
			FallingBill.setSpinFactor(getFloatPref(key, FallingBill.spinFactor));
			}
		}


	
	/**
	 * Does nothing until initListeners has built both listeners.
	 */
	public void configurePreferences() {
		if ((changeListener != null) && (clickListener != null)) { //listeners are set up -> now load preferences
			// These four preferences are locked when the full version is not owned.
			String fullVersionVivels[] = {FallingMoneyRenderer.performanceKey, FallingMoneyRenderer.texturesQualityKey, FallingMoneyRenderer.intervalKey, FallingMoneyRenderer.cameraTypeKey};
		
			if (!FallingMoneyRenderer.fullVersionOwned) {
				//lite version: full version preferences lead to the buy dialog
				for (String key : fullVersionVivels) {
					// In the lite version each of these gets fullVersionKey as its key, the locked
					// layout and clickListener, so a click opens the buy dialog and a later lookup
					// by its own key finds nothing.
					Preference preference = getPreferenceScreen().findPreference(key);
					if (preference != null) {
						preference.setKey(FallingMoneyRenderer.fullVersionKey);
						preference.setLayoutResource(R.layout.fullversion_preference);
						preference.setOnPreferenceClickListener(clickListener);
						preference.setSummary(getString(R.string.full_required));
				  	  	  }
					}
				}
			
			else {
				//full version - no ads
				RelativeLayout layout = (RelativeLayout)findViewById(R.id.adsLayout);
				// When the ads layout still holds views, the screen is cleared and the settings and
				// recommended links are added again, each under its own key (the lite version gave
				// some fullVersionKey). Listening is paused for that time so reloading the XML does
				// not start change callbacks.
				if (layout != null ) if (layout.getChildCount() > 0) {
					layout.setVisibility(RelativeLayout.GONE);
					FallingMoneyRenderer.prefs.unregisterOnSharedPreferenceChangeListener(this);
				    getPreferenceScreen().removeAll();
				    addPreferencesFromResource(R.xml.settings);
				    addRecommendedLinks(getPreferenceScreen(), getApplicationContext());
				    FallingMoneyRenderer.prefs.registerOnSharedPreferenceChangeListener(this);
				}
					
				//finding Preferences and setting the change listener
				for (String key : fullVersionVivels) {
					Preference preference = getPreferenceScreen().findPreference(key);
					if (preference != null) preference.setOnPreferenceChangeListener(changeListener);
					}

				//patch performance preference
				ListPreference prefPerformance = ((ListPreference)findPreference(FallingMoneyRenderer.performanceKey));
				final int currentFps = Math.round(FallingMoneyRenderer.targetFps);
				final int selectedFps = Math.round(Float.valueOf(prefPerformance.getValue()));
				if (currentFps != selectedFps ) prefPerformance.setValue(String.valueOf(FallingMoneyRenderer.targetFps));
				
				//patch particleValue
				Preference valuePreference = findPreference(FallingMoneyRenderer.particleValueKey);
				if (valuePreference != null) valuePreference.setOnPreferenceChangeListener(changeListener);
				}
			
			// The background list gets its own listener, which launches a picker as well as saving
			// the choice.
			final Preference listPreference = findPreference(FallingMoneyRenderer.backgroundKey); //background image type list for selection
			listPreference.setOnPreferenceChangeListener(backgroundChangeListener);
			
			//seekbars
			((SeekBarPreference)findPreference(FallingMoneyRenderer.particleSizeKey)).setLocked(!FallingMoneyRenderer.fullVersionOwned);
			((SeekBarPreference)findPreference(FallingMoneyRenderer.particleSpeedKey)).setLocked(!FallingMoneyRenderer.fullVersionOwned);
			((SeekBarPreference)findPreference(FallingMoneyRenderer.whirlingSpeedKey)).setLocked(!FallingMoneyRenderer.fullVersionOwned);
			findPreference(FallingMoneyRenderer.particleSizeKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.particleSpeedKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.whirlingSpeedKey).setOnPreferenceChangeListener(changeListener);


			//setting up change and click listeners
			findPreference(FallingMoneyRenderer.particlesAmountKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.particleTypeKey).setOnPreferenceClickListener(clickListener);

			findPreference(FallingMoneyRenderer.continuousKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.shadowsKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.touchingKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.shakingKey).setOnPreferenceChangeListener(changeListener);
			findPreference(FallingMoneyRenderer.quickSettingsKey).setOnPreferenceChangeListener(changeListener);

			findPreference(FallingMoneyRenderer.aboutKey).setOnPreferenceClickListener(clickListener);
			Preference p = findPreference(FallingMoneyRenderer.versionKey);
			p.setOnPreferenceClickListener(clickListener);
			// The version summary joins the version_word string with fixed text.
			p.setSummary(getString(R.string.version_word) + " 4.0");
			
			findPreference(FallingMoneyRenderer.shareKey).setOnPreferenceClickListener(clickListener);
			findPreference(FallingMoneyRenderer.moreKey).setOnPreferenceClickListener(clickListener);
			FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.SETTINGS;
	  	  	  }
		}

	
	
	/**
	 * Numbers are kept as strings, so the int, long and float getters parse getString with the
	 * default turned into text; getFloatPref(key, 2.5f) with nothing stored returns 2.5, while a
	 * stored non-numeric string throws NumberFormatException.
	 */
	public static String getStringPref(String key, String defaultValue) {
		return FallingMoneyRenderer.prefs.getString(key, defaultValue);
	}
	
	public static Integer getIntPref(String key, int defaultValue) {
		return Integer.valueOf(FallingMoneyRenderer.prefs.getString(key, String.valueOf(defaultValue)));
	}
	
	public static long getLongPref(String key, long defaultValue) {
		return Long.valueOf(FallingMoneyRenderer.prefs.getString(key, String.valueOf(defaultValue)));
	}
	
	public static float getFloatPref(String key, float defaultValue) {
		return Float.valueOf(FallingMoneyRenderer.prefs.getString(key, String.valueOf(defaultValue)));
	}
	
	public static boolean getBooleanPref(String key, boolean defaultValue) {
		return FallingMoneyRenderer.prefs.getBoolean(key, defaultValue);
	}

	
	/**
	 * commit writes synchronously, and the change reaches any registered listener such as this
	 * activity.
	 */
	public static void putStringPref(String key, String value) {
		FallingMoneyRenderer.prefs.edit().putString(key, value).commit();
	}

	/**
	 * Floats are written as strings to match what getFloatPref parses.
	 */
	public static void putFloatPref(String key, float value) {
		FallingMoneyRenderer.prefs.edit().putString(key, String.valueOf(value)).commit();
	}
	
	public static void putBooleanPref(String key, boolean value) {
		FallingMoneyRenderer.prefs.edit().putBoolean(key, value).commit();
	}
	
	

	/**
	 * The IP lookup runs first; its onPostExecute starts the country lookup with the returned
	 * address.
	 */
	final void fetchCountryCode() {
		Log.d("Settings", "Connecting to http://ipinfo.io, getting country code");
		IpAddressTask ipTask = new IpAddressTask();
		ipTask.execute(new Void[0]);
	}


	/**
	 * A raw AsyncTask: doInBackground runs on a worker thread and onPostExecute runs on the main
	 * thread.
	 */
	class IpAddressTask extends AsyncTask {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		/**
		 * Starts empty and is returned as it stands when the request fails.
		 */
		String content = "";
		
		private IpAddressTask() {}
		
		@Override
		protected Object doInBackground(Object[] args) {
			return fetchIpAddress((Void[]) args);
		}
		
		@Override
	    protected void onPostExecute(Object result) {
			onIpAddressFetched((String)result);
		}


		protected String fetchIpAddress(Void... params) {

			try {

				// The IP address is requested from a public lookup service over plain HTTP.
				String url = "http://ipinfo.io/ip";
				URL urlReadLine = new URL(url);
			

				urlConnection = (HttpURLConnection) urlReadLine.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect(); 
				InputStream inputStream = urlConnection.getInputStream();
				
				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// All response lines are joined without separators.
				while ((line = reader.readLine()) != null) { buffer.append(line); }
				
				content = buffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
					} finally {
					// The reader and the connection are closed in both the success and the failure
					// case.
					try { if (reader != null) reader.close(); } catch (IOException e) { e.printStackTrace(); }
					if (urlConnection != null) urlConnection.disconnect();
					}
		 	return content;
			}
			
			
	    protected void onIpAddressFetched(String result) {
	        super.onPostExecute(result);
			// Only a non-empty trimmed address starts CountryCodeTask; an empty one ends the chain
			// with a log line.
			result = result.trim();
			if (result.length() > 0) {
				new CountryCodeTask().execute(new String[]{result});
				}
				else Log.d("Settings", "Getting IP address failed!");
	    	}
		}





	class CountryCodeTask extends AsyncTask {
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		String content = "";
		
		private CountryCodeTask() {}
		
		@Override
		protected Object doInBackground(Object[] args) {
			return fetchCountry((String[]) args);
		}
		
		@Override
	    protected void onPostExecute(Object result) {
			saveCountry((String)result);
		}


		protected String fetchCountry(String... params) {

			try {

				// The address from the first task goes into the request path to ask for its
				// country.
				String url = "http://ipinfo.io/"+params[0]+"/country";
				URL urlReadLine = new URL(url);
			

				urlConnection = (HttpURLConnection) urlReadLine.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect(); 
				InputStream inputStream = urlConnection.getInputStream();
				
				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) { buffer.append(line); }
				
				content = buffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
					} finally {
					try { if (reader != null) reader.close(); } catch (IOException e) { e.printStackTrace(); }
					if (urlConnection != null) urlConnection.disconnect();
					}
		 	return content;
			}
			
			
	    protected void saveCountry(String result) {
	        super.onPostExecute(result);
			// A failed lookup returns an empty code, which is not stored, so an earlier saved
			// value stays.
			if (result.trim().length() == 0) return;
			// The trimmed code is set on the renderer and persisted under the country key.
			FallingMoneyRenderer.country = result.trim();
			Log.d("GetCountry",FallingMoneyRenderer.country);
			LiveWallpaperSettings.putStringPref(FallingMoneyRenderer.countryKey, FallingMoneyRenderer.country);
	    	}
		}


	
	
	}
