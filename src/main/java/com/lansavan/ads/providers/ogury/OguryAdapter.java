/*
 * Starts the Ogury SDK in onCreate, either directly or after the consent prompt, and marks the
 * adapter initialized as soon as Ogury.start returns. onInit does not start the SDK; it only calls
 * initializeNext. Rewarded placements go on to loadNext only when their placement ID is missing.
 */
package com.lansavan.ads.providers.ogury;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import unnamed.AdManager;
import unnamed.AdNetworkAdapter;
import unnamed.Placement;

/**
 * Adapter for Ogury; only rewarded placements are handled, and every other type returns
 * without calling loadNext.
 */
public class OguryAdapter extends AdNetworkAdapter {

	private static final String NETWORK_NAME = "OGURY";
    /**
     * As set to false, onCreate starts the SDK directly and never shows the consent prompt.
     */
    private boolean USE_CONSENT = false;

	public OguryAdapter() {
		super(NETWORK_NAME);
	}


    private void initSdk(Context context) {
        Ogury.start(new OguryConfiguration.Builder(context, getApplicationID()).build());
        // Initialized is set right after start() is called; no start callback is awaited.
        setInitialized(true);
    }

    @Override
    public void onCreate(final Activity activity) {

        if (USE_CONSENT) {
            // Both the answer and the error path start the SDK, so a failed consent prompt still
            // leads to initialization.
            OguryChoiceManager.ask(activity, new OguryConsentListener() {
                @Override
                public void onComplete(OguryChoiceManager.Answer answer) {
                    initSdk(activity);
                }

                @Override
                public void onError(OguryError oguryError) {
                    initSdk(activity);
                }
            });
        }
        else {
            initSdk(activity);
        }

        // With the consent prompt, super.onCreate runs before the prompt completes and so before
        // the SDK is started.
        super.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        super.onDestroy(activity);
    }

    @Override
    public void onInit(Context context) {
        Log.d(TAG, "onInit");

        initializeNext(context);

    }

    @Override
	public void onLoad(Activity activity, Placement placement) {
		Log.d(TAG, "onLoad");

		final int adType = placement.getType();

		if (Placement.REWARDED == adType) {

			// A null placement ID for the ad unit sends the placement to the next network.
			if (getPlacementID(placement.getAdUnit()) == null){
                Log.e(TAG, "Placement ID was not found!");
                loadNext(activity, placement);
                return;
            }

            AdManager.getRewardedListener();
            Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");

		}

	}

}
