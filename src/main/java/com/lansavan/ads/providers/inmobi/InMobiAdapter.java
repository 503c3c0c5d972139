/*
 * Loads InMobi banner and MREC ads into a placement's AdContainer, and hands the placement to the
 * next network through loadNext when the SDK is not ready, the placement ID is not a number or the
 * ad fails to load. onInit starts the SDK with a consent object and calls initializeNext straight
 * after, without waiting for the init callback. The banner from the latest load is held through
 * the weak reference inMobiView. onLoad, onPause, onResume and onDestroy share it to destroy,
 * pause or resume that banner.
 */
package com.lansavan.ads.providers.inmobi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.lansavan.ads.core.AdContainer;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdManager;
import unnamed.AdNetworkAdapter;
import unnamed.Placement;

/**
 * Adapter for the InMobi network: banner and MREC placements load as banners, a rewarded one only
 * passes the placement ID check and reports a missing rewarded listener.
 */
public class InMobiAdapter extends AdNetworkAdapter {

	private static final String NETWORK_INMOBI = "INMOBI";
	/**
	 * Banner from the latest onLoad that reached load(); being weak, it may be cleared at any
	 * time, so each use checks get() for null.
	 */
	WeakReference<InMobiBanner> inMobiView;
	InMobiInterstitial inMobiInterstitial;

	public InMobiAdapter() {
		super(NETWORK_INMOBI);
	}

	/**
	 * Hides the banner and moves on to the next network on the UI thread, since it changes view
	 * visibility; a null banner only skips the hide step.
	 */
	private void goNextBanner(final Activity activity, final InMobiBanner inMobiBanner, final Placement placement){

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// hide the banner on failure
				if (inMobiBanner != null) {
					inMobiBanner.setVisibility(View.GONE);
				}
				loadNext(activity, placement);
			}
		});

	}



	@Override
	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
		// Both the reference and its referent are checked, because the view may already have been
		// collected.
		if (inMobiView != null && inMobiView.get() != null) {
			try {
				inMobiView.get().destroy();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		super.onDestroy(activity);
	}

	private void initSdk(Context context) {
		JSONObject consentObject = new JSONObject();
		try {
			consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true);
			consentObject.put("gdpr", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InMobiSdk.init(context, getApplicationID(), consentObject, new SdkInitializationListener() {
			@Override
			public void onInitializationComplete(@Nullable Error error) {
				if (error != null) {
					Log.e(TAG, "InMobi initialization failed! Error: " + error.getMessage());
				}
				setInitialized(true);
			}
		});

		InMobiSdk.setLogLevel(AdManager.isDebugMode() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.ERROR);
		// Runs right after init is requested, before onInitializationComplete fires.
		initializeNext(context);
	}

	@Override
	public void onInit(Context context) {
		Log.d(TAG, "onInit");
		// Given an Activity, the SDK starts on its UI thread; any other Context starts it on the
		// calling thread.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initSdk(context);
				}
			});
		}
		else {
			initSdk(context);
		}
	}

	@Override
	public void onLoad(final Activity activity, final Placement placement) {

		final int adType = placement.getType();

		if (Placement.REWARDED == adType) {

			 // check if it is a number
		    try {
                // The parsed value is discarded; the parse only rejects a non-numeric ID such as
                // "abc", which is passed on to loadNext.
                Long.parseLong(getPlacementID(placement.getAdUnit()));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.e(TAG, "Placement ID number parsing failed!");
                loadNext(activity, placement);
                return;
            }

            AdManager.getRewardedListener();
            Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");

		}
		else if (Placement.BANNER == adType || Placement.MREC == adType) {
			Log.d(TAG, "onLoad");
			final AdContainer adContainer = placement.getContainer();

			if (!InMobiSdk.isSDKInitialized()){
				Log.e(TAG, "Banner not created. InMobi ads SDK was not initialized!");
				// The tag lookup may return null when no banner was added yet; goNextBanner then
				// only calls loadNext.
				goNextBanner(activity, (InMobiBanner)AdManager.findViewByTag(adContainer, "InMobiView"), placement);
				return;
			}

			 // check if placement is a number
		    long placementId = 0;
		    try {
                // InMobiBanner takes the placement as a long, so an ID that does not parse cannot
                // build a banner.
                placementId = Long.parseLong(getPlacementID(placement.getAdUnit()));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.e(TAG, "Placement ID number parsing failed!");
                goNextBanner(activity, null, placement);
                return;
            }

			// With no container, the method returns without loading and without calling loadNext.
			if (adContainer != null) {

				// Destroys the banner from the previous load and takes it out of its container,
				// so a new one is made.
				if (inMobiView != null && inMobiView.get() != null) {
					inMobiView.get().destroy();
					if (inMobiView.get().getParent() instanceof ViewGroup) ((ViewGroup) inMobiView.get().getParent()).removeView(inMobiView.get());
					inMobiView.clear();
				}

				// A new banner is built, tagged and added only when the container holds no view
				// with this tag; otherwise the found view is reused as is.
				InMobiBanner adView = (InMobiBanner) AdManager.findViewByTag(adContainer, "InMobiView");
				if (adView == null){
                    adView = new InMobiBanner(activity, placementId);
					adView.setTag("InMobiView");
	                adContainer.addView(adView);			

        			// Sizes are in dp and scaled to pixels by the display density, with the cast
        			// truncating. For example, at density 2.75 a 320x50 banner becomes 880x137 (50
        			// * 2.75 = 137.5), and a 300x250 MREC becomes 825x687.
        			float scale = activity.getResources().getDisplayMetrics().density;
        			int width = 320;
        			int height = 50;
        			if (Placement.MREC == adType) {
        				width = 300;
        				height = 250;
        			}
        			width = (int) (width * scale);
        			height = (int) (height * scale);
                    attachLayoutParams(adView, width, height, adContainer.getGravityCompat());
                    
                    // Sets the refresh interval to 30 when the view is made.
                    adView.setRefreshInterval(30);
	            }

	            adView.setVisibility(View.VISIBLE);

				// Each load sets a listener bound to this placement and activity, so later
				// callbacks report to the placement that was just requested.
				adView.setListener(new BannerAdEventListener() {
					@Override
					public void onUserLeftApplication(InMobiBanner inMobiBanner) {
						super.onUserLeftApplication(inMobiBanner);
					}

					@Override
					public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
						super.onAdClicked(inMobiBanner, map);
						onAdContainerClicked(placement);
					}

					@Override
					public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus adRequestStatus) {
						Log.d(TAG, "InMobi ads failed to load: " + adRequestStatus.getMessage());
						super.onAdLoadFailed(inMobiBanner, adRequestStatus);
						// A failed load hides this banner and passes the placement on to the next
						// network.
						goNextBanner(activity, inMobiBanner, placement);
					}

					@Override
					public void onAdLoadSucceeded(InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
						super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
						// The container is read again at callback time and may be null by then, in
						// which case success is not reported.
						AdContainer container = placement.getContainer();
						if (container != null){
							container.onAdLoaded();
						}
					}
				});

				adView.load();

				// The banner is recorded only after load() is called, so pause, resume and destroy
				// act on it from then on.
				inMobiView = new WeakReference<>(adView);

			}

		}

	}

	@Override
	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
		if (inMobiView != null && inMobiView.get() != null) {
			// Only the tracked banner is paused; if it was collected, pausing is skipped and the
			// super call still runs.
			inMobiView.get().pause();
		}
		super.onPause(activity);
	}


	@Override
	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
		if (inMobiView != null && inMobiView.get() != null) {
			inMobiView.get().resume();
		}
		super.onResume(activity);
	}


}
