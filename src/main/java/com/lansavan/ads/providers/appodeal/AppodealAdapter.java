/*
 * Connects the Appodeal SDK to the ad manager's network adapter flow. onCreate first asks
 * ConsentManager for the consent state. If a dialog is required, it loads a consent form, finishes
 * the activity and later relaunches that activity class with a consent extra. Otherwise it
 * configures and initializes the SDK for banner, MREC and rewarded video with the consent result.
 * onLoad adds a tagged banner or MREC view to the placement's container, installs callbacks that
 * report loads to the container and pass failures to loadNext, and shows the ad.
 */
package com.lansavan.ads.providers.appodeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.MrecCallbacks;
import com.appodeal.ads.MrecView;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentForm;
import com.explorestack.consent.ConsentFormListener;
import com.explorestack.consent.ConsentInfoUpdateListener;
import com.explorestack.consent.ConsentManager;
import com.explorestack.consent.exception.ConsentManagerException;
import com.lansavan.ads.core.AdContainer;

import java.lang.ref.SoftReference;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AdNetworkAdapter;
import unnamed.Placement;

public class AppodealAdapter extends AdNetworkAdapter {

    /**
     * Intent extra carrying a boolean consent flag, read by onReceiveConsentResult when no Consent
     * object is available.
     */
    public static final String APPODEAL_CONSENT_EXTRA_NAME = "consent";

    private static final String    NETWORK_APPODEAL = "APPODEAL";
    /**
     * Shared by all instances and cleared once the form is shown, opened, closed or fails. It is
     * null-checked because the collector may clear it earlier.
     */
    private static SoftReference<ConsentForm> consentFormRef;

    /**
     * Each name is passed to Appodeal.disableNetwork before initialization.
     */
    private static final String[] disabledNetworks =
            new String[] { "facebook", "unity_ads" };

    public AppodealAdapter() { super(NETWORK_APPODEAL); }

    @Override
    public void onCreate(final Activity activity) {
        final ConsentManager consentManager = ConsentManager.getInstance(activity);

        consentManager.requestConsentInfoUpdate(
                getApplicationID(),
                new ConsentInfoUpdateListener() {

                    @Override
                    public void onConsentInfoUpdated(Consent consent) {
                        Log.d("Appodeal[Consent]", "onConsentInfoUpdated");
                        // When a dialog is needed, the current activity ends here, and
                        // initialization waits until the form callbacks relaunch it.
                        if (consentManager.shouldShowConsentDialog() == Consent.ShouldShow.TRUE) {
                            loadConsentForm(consent, activity);
                            activity.finish();
                            return;
                        }

                        Intent intent = activity.getIntent();
                        if (null == intent) {
                            intent = new Intent();
                        }
                        intent.putExtra(APPODEAL_CONSENT_EXTRA_NAME, true);
                        onReceiveConsentResult(consent, activity);
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(ConsentManagerException exception) {
                        final String message =
                                "onFailedToUpdateConsentInfo - "
                                + exception.getReason() + " " + exception.getCode();
                        Log.d("Appodeal", message);
                        // On lookup failure initialization goes on without a Consent, falling back
                        // to the consent extra a form result left in the intent, if any.
                        onReceiveConsentResult(null, activity);
                    }
                });
    }

    /**
     * Builds the form and starts loading it; the listener shows it as a separate activity once it
     * has loaded.
     */
    private void loadConsentForm(Consent consent, final Activity activity) {
        consentFormRef = new SoftReference<>(
                new ConsentForm.Builder(activity)
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                Log.d("Appodeal[Consent]", "onConsentFormLoaded");
                                if ((null != consentFormRef) && (null != consentFormRef.get())) {
                                    consentFormRef.get().showAsActivity();
                                    consentFormRef.clear();
                                }
                            }

                            @Override
                            public void onConsentFormOpened() {
                                Log.d("Appodeal[Consent]", "onConsentFormOpened");
                                if (null != consentFormRef) {
                                    consentFormRef.clear();
                                }
                            }

                            @Override
                            public void onConsentFormClosed(Consent consent) {
                                Log.d("Appodeal[Consent]", "onConsentFormClosed");
                                // Only a PERSONALIZED status relaunches with consent true; any
                                // other status gives false. The class is used because the
                                // launching activity has been finished.
                                startActivityWithConsent(
                                        consent.getStatus() == Consent.Status.PERSONALIZED,
                                        activity.getClass()
                                );
                                if (null != consentFormRef) {
                                    consentFormRef.clear();
                                }
                            }

                            @Override
                            public void onConsentFormError(ConsentManagerException exception) {
                                final String message = "ConsentManagerException - " + exception.getReason() + " " + exception.getCode();
                                Log.d("Appodeal[Consent]", message);
                                // A form error restarts the activity without personalized
                                // consent.
                                startActivityWithConsent(false, activity.getClass());
                                if (null != consentFormRef) {
                                    consentFormRef.clear();
                                }
                            }
                        })
                        .build());
        // The soft reference may already be empty, in which case load is skipped.
        if (null != consentFormRef.get()) {
            consentFormRef.get().load();
        }
    }

    /**
     * Starts from the context held by AdManager rather than the finished activity, and a
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK. Does nothing when AdManager has no
     * context.
     */
    private void startActivityWithConsent(boolean consent, Class<? extends Activity> activityClass) {
        Context context = AdManager.getContext();
        if(context != null) {
            Intent intent = new Intent(context, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(APPODEAL_CONSENT_EXTRA_NAME, consent);
            ActivityLauncher.startActivity(context, intent);
        }
    }

    private void onReceiveConsentResult(Consent consent, Activity activity) {
        // Testing mode and verbose logging follow AdManager's debug flag; otherwise SDK logging is
        // off.
        Appodeal.setTesting(AdManager.isDebugMode());
        Appodeal.setLogLevel(
                AdManager.isDebugMode()
                        ? com.appodeal.ads.utils.Log.LogLevel.verbose
                        : com.appodeal.ads.utils.Log.LogLevel.none);
        Appodeal.muteVideosIfCallsMuted(true);
        for (String network : disabledNetworks) {
            Appodeal.disableNetwork(activity, network);
        }
        // Rewarded video is not cached automatically; onCache requests it for rewarded placements.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);

        String appKey = this.getApplicationID();
        // Initialization runs if any of the three ad types is not yet initialized; when all are,
        // only the bookkeeping below runs.
        if (!Appodeal.isInitialized(Appodeal.BANNER)
                || !Appodeal.isInitialized(Appodeal.MREC)
                || !Appodeal.isInitialized(Appodeal.REWARDED_VIDEO)) {
            if (consent != null) {
                Appodeal.initialize(activity, appKey,
                        Appodeal.BANNER | Appodeal.REWARDED_VIDEO | Appodeal.MREC,
                        consent);
            } else {
                Intent intent = activity.getIntent();
                boolean consentGiven = false;
                // A missing intent or a missing extra counts as no consent.
                if ((null != intent) && (intent.getBooleanExtra(APPODEAL_CONSENT_EXTRA_NAME, false))) {
                    consentGiven = true;
                }
                Appodeal.initialize(
                        activity,
                        appKey,
                        Appodeal.BANNER | Appodeal.REWARDED_VIDEO | Appodeal.MREC,
                        consentGiven);
            }
        }
        // Marks the adapter ready and lets the base class continue its creation steps.
        setInitialized(true);
        super.onCreate(activity);
    }

    @Override
    public void onCache(Activity activity, int placementCode) {
        // Only rewarded and MREC codes trigger an SDK cache request; other codes go straight to
        // the base class.
        if (Placement.REWARDED == placementCode) {
            Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
        } else if (Placement.MREC == placementCode) {
            Appodeal.cache(activity, Appodeal.MREC);
        }
        super.onCache(activity, placementCode);
    }

    @Override
    public void onInit(final Context context) {
        Log.d(TAG, "onInit");
        // SDK initialization happens in onCreate; here control passes to initializeNext.
        initializeNext(context);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        Appodeal.hide(activity, Appodeal.BANNER_VIEW
                | Appodeal.MREC
        );
        // After the SDK hides its ads, any leftover tagged views in the activity's view tree are
        // hidden too.
        removeStubViewIfExists(activity);
        super.onDestroy(activity);
    }

    private void removeStubViewIfExists(Activity activity) {
        View av;
        if ((null != activity)
            && (null != activity.getWindow())
            && (null != activity.getWindow().getDecorView())
            && (null != activity.getWindow().getDecorView().getRootView())) {
            // Matching views are set to GONE and stay in the hierarchy.
            av = AdManager.findViewByTag((ViewGroup) activity.getWindow().getDecorView().getRootView(), "AppodealView");
            if (null != av) {
                av.setVisibility(View.GONE);
            }
            av = AdManager.findViewByTag((ViewGroup) activity.getWindow().getDecorView().getRootView(), "AppodealMREC");
            if (null != av) {
                av.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        Appodeal.hide(activity, Appodeal.BANNER_VIEW
                | Appodeal.MREC);
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onLoad(final Activity activity, final Placement placement) {
        Log.d(TAG, "onLoad");
        final int placementCode = placement.getType();
        if (Placement.REWARDED == placementCode) {
            AdManager.getRewardedListener();
            Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");
            return;
        }
        if (Placement.BANNER == placementCode) {
            final AdContainer parent = placement.getContainer();
            // The tag check keeps one banner view per container across repeated loads. Without a
            // container, no view is added, but the callbacks and show still run.
            if ((null != parent)
                    && (null == AdManager.findViewByTag(parent, "AppodealView"))) {
                BannerView view = Appodeal.getBannerView(activity);
                view.setTag("AppodealView");
                parent.addView(view);
                attachLayoutParams(view, parent.getGravityCompat());
            }
            // Replaces any previously set banner callbacks, so events go to the latest placement
            // loaded.
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override public void onBannerLoaded(int i, boolean b) {
                    AdContainer container = placement.getContainer();
                    if (null != container) {
                        container.onAdLoaded();
                    }
                }
                // Hides the SDK banner and the tagged view, then passes the placement to loadNext.
                @Override public void onBannerFailedToLoad() {
                    Appodeal.hide(activity, Appodeal.BANNER_VIEW);
                    if (null != parent) {
                        View av = AdManager.findViewByTag(parent, "AppodealView");
                        if ((null != av) && (View.GONE != av.getVisibility())) {
                            av.setVisibility(View.GONE);
                        }
                    }
                    loadNext(activity, placement);
                }
                // A show failure takes the same path as a load failure.
                @Override public void onBannerShowFailed() { onBannerFailedToLoad(); }
                @Override public void onBannerShown() {}
                @Override public void onBannerClicked() { onAdContainerClicked(placement); }
                @Override public void onBannerExpired() { }
            });
            Appodeal.show(activity, Appodeal.BANNER_VIEW);
        } else if (Placement.MREC == placementCode) {
            final AdContainer parent = placement.getContainer();
            // Same check as for banners, under its own tag, so both kinds can share a container.
            if ((null != parent)
                    && (null == AdManager.findViewByTag(parent, "AppodealMREC"))) {
                MrecView view = Appodeal.getMrecView(activity);
                view.setTag("AppodealMREC");
                parent.addView(view);
                attachLayoutParams(view, parent.getGravityCompat());
            }
            // As with banners, this replaces any earlier MREC callbacks.
            Appodeal.setMrecCallbacks(new MrecCallbacks() {
                @Override
                public void onMrecLoaded(boolean b) {
                    Log.d(TAG, "MREC loaded state: " + b);
                    AdContainer container = placement.getContainer();
                    if (null != container) {
                        container.onAdLoaded();
                    }
                }
                @Override
                public void onMrecFailedToLoad() {
                    Log.w(TAG, "MREC failed to load");
                    Appodeal.hide(activity, Appodeal.MREC);
                    if (null != parent) {
                        View av = AdManager.findViewByTag(parent, "AppodealMREC");
                        if ((null != av) && (View.GONE != av.getVisibility())) {
                            av.setVisibility(View.GONE);
                        }
                    }
                    loadNext(activity, placement);
                }
                @Override public void onMrecShowFailed() { onMrecFailedToLoad(); }
                @Override public void onMrecShown() { }
                @Override public void onMrecClicked() { onAdContainerClicked(placement); }
                @Override public void onMrecExpired() { }
            });
            Appodeal.show(activity, Appodeal.MREC);
        }
    }

}
