package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One ad network in AdManager's chain. A network that cannot serve a placement, or fails to, hands
 * it to the next one with loadNext; initialisation is handed on the same way with initializeNext.
 */
public abstract class AdNetworkAdapter {
    public final String TAG;
    private final String networkName;
    AdNetworkAdapter next = null;
    private boolean initialized = false;

    public AdNetworkAdapter(String networkName) {
        this.networkName = networkName;
        TAG = "Ads[" + networkName + "]";
    }

    public void onInit(Context context) {
        initializeNext(context);
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate, initialized: " + initialized);
    }

    public void onCache(Activity activity, int placementCode) {
    }

    public void onLoad(Activity activity, Placement placement) {
        loadNext(activity, placement);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * The network's id from the string resource "<network>_app_id", null where there is none.
     */
    public String getApplicationID() {
        return getStringByName(networkName.toLowerCase() + "_app_id");
    }

    /**
     * The network's id for an ad unit from the string resource "<network>_<adUnit>", null where
     * there is none.
     */
    public String getPlacementID(String adUnit) {
        return getStringByName(networkName.toLowerCase() + "_" + adUnit);
    }

    private static String getStringByName(String name) {
        final Context context = AdManager.getContext();
        return FallingMoneyRenderer.hasStringResource(context, name) ? FallingMoneyRenderer.getStringByName(context, name) : null;
    }

    public void initializeNext(Context context) {
        if (next != null) next.onInit(context);
    }

    public void loadNext(Activity activity, Placement placement) {
        if (next != null) next.onLoad(activity, placement);
        else Log.w(TAG, "No network filled " + placement.getAdUnit());
    }

    public void onAdContainerClicked(Placement placement) {
        Log.d(TAG, "Ad clicked in " + placement.getAdUnit());
    }

    public void attachLayoutParams(View view, int gravity) {
        attachLayoutParams(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, gravity);
    }

    public void attachLayoutParams(View view, int width, int height, int gravity) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
    }
}
