package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.providers.appodeal.AppodealAdapter;
import com.lansavan.ads.providers.inmobi.InMobiAdapter;
import com.lansavan.ads.providers.ogury.OguryAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scene tables the renderer reads, and the ad mediation: a chain of networks that each
 * placement walks until one fills it.
 */
public class AdManager {

    // Bill texture atlas: 2 columns by 3 rows.
    public static float[] atlasSize = {2f, 3f};
    // Eye position for each camera type (front, from above, from below).
    public static float[][] eyePositions = {{0f, 17f, 45f}, {0f, 45f, 30f}, {0f, 3f, 45f}};
    // For each built-in background: the bills' start height, the camera's target, whether the
    // bills are shaded and whether the background has ground for shadows.
    public static float[] startHeights = {34f, 40f};
    public static float[][] cameraTargets = {{0f, 15f, 0f}, {0f, 20f, 0f}};
    public static boolean[] shadedFlags = {false, true};
    public static boolean[] groundFlags = {true, false};

    // Ogury takes rewarded placements only and returns on the others, so it comes last.
    private static final AdNetworkAdapter[] networks = {new AppodealAdapter(), new InMobiAdapter(), new OguryAdapter()};

    static {
        for (int i = 0; i < networks.length - 1; i++) networks[i].next = networks[i + 1];
    }

    private static Context context = null;
    private static boolean started = false;
    private static Activity activity = null;
    private static Application lifecycleApplication = null;
    private static RewardedListener rewardedListener = null;
    // The placements loaded for the activity set up last, by ad unit: the latest container of each.
    private static final Map<String, Placement> placements = new LinkedHashMap<String, Placement>();

    // Hands the pause, resume and destroy of the activity set up last on to the networks; a resume
    // hands its placements to the chain again, since a pause hides them (the full version none).
    private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle state) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {
            if (a != activity) return;
            for (AdNetworkAdapter network : networks) network.onResume(a);
            if (!FallingMoneyRenderer.fullVersionOwned)
                for (Placement placement : placements.values()) networks[0].onLoad(a, placement);
        }
        public void onActivityPaused(Activity a) {
            if (a == activity) for (AdNetworkAdapter network : networks) network.onPause(a);
        }
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle state) {}
        public void onActivityDestroyed(Activity a) {
            if (a != activity) return;
            for (AdNetworkAdapter network : networks) network.onDestroy(a);
            activity = null;
        }
    };

    /**
     * Starts the networks' initialisation with the application context, once.
     */
    public static void startPresage() {
        if (context == null) context = RenderScene.appContext.getApplicationContext();
        if (!started) {
            started = true;
            networks[0].onInit(context);
        }
    }

    public static void setupAds(Activity a) {
        context = a.getApplicationContext();
        startPresage();
        if (lifecycleApplication != a.getApplication()) {
            lifecycleApplication = a.getApplication();
            lifecycleApplication.registerActivityLifecycleCallbacks(lifecycle);
        }
        if (a != activity) placements.clear();
        activity = a;
        for (AdNetworkAdapter network : networks) network.onCreate(a);
    }

    /**
     * Makes the placement (its type from the container's XML attributes, a banner where none is
     * given) and hands it to the first network. The full version loads no ads.
     */
    public static void loadPlacement(Activity activity, String placementId, AttributeSet attrs, AdContainer container) {
        if (FallingMoneyRenderer.fullVersionOwned) return;
        int type = Placement.BANNER;
        try {
            if (attrs != null) type = attrs.getAttributeIntValue(AdContainer.autoNamespace, "placementType", type);
        } catch (NullPointerException e) {
            // The inflater's attributes are closed once the layout is inflated.
        }
        Placement placement = new Placement(type, placementId, container);
        if (activity == AdManager.activity) placements.put(placementId, placement);
        networks[0].onLoad(activity, placement);
    }

    public static boolean isDebugMode() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getContext() {
        return context;
    }

    public static View findViewByTag(ViewGroup group, String tag) {
        return group == null ? null : group.findViewWithTag(tag);
    }

    public static RewardedListener getRewardedListener() {
        return rewardedListener;
    }

    /**
     * True only when an interstitial was shown; none of the networks loads one.
     */
    public static boolean showInterstitialIfReady() {
        return false;
    }
}
