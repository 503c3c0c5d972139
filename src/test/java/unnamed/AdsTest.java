/*
 * Drives the settings screen's ad banner under Robolectric. The lite settings show the Appodeal
 * banner with no InMobi one, and the banner hides on pause and returns on resume. The container
 * swallows touches for a while and sizes itself from dp values, and a consent lookup with a bad
 * key leaves no consent. Most tests construct a Wallpaper first and open the settings through
 * Wallpaper.openSettings().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.providers.appodeal.AppodealAdapter;
import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Searches the whole window, so it finds the banner wherever the layout places it; null when
     * no view carries the tag.
     */
    private static View banner(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag("AppodealView");
    }

    @Test
    public void liteSettingsFillTheBannerThroughAppodealAndHoldTouchesAWhile() throws Exception {
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        View banner = banner(settings);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(settings.getWindow().getDecorView().findViewWithTag("InMobiView"));
        AdContainer container = (AdContainer) banner.getParent();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A fresh down event is intercepted, so the banner doesn't get it yet. Advancing the main
        // looper's clock by exactly noSelectionInterval milliseconds lets the same event pass
        // through.
        assertTrue(container.onInterceptTouchEvent(down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(container.noSelectionInterval));
        assertFalse(container.onInterceptTouchEvent(down));
    }

    @Test
    public void pausingTheSettingsHidesTheBannerAndResumingShowsItAgain() throws Exception {
        new Wallpaper();
        ActivityController<LiveWallpaperSettings> settings = Wallpaper.openSettings();
        settings.pause();
        assertEquals(View.GONE, banner(settings.get()).getVisibility());
        settings.resume();
        // Resume alone isn't asserted; Wallpaper.settle() runs first, and only then must the
        // banner be visible again.
        Wallpaper.settle();
        assertEquals(View.VISIBLE, banner(settings.get()).getVisibility());
    }

    @Test
    public void aFailedConsentLookupGivesNoConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The consent manager fails the lookup for an empty app key.
        new AppodealAdapter() {
            @Override
            public String getApplicationID() { return ""; }
        }.onCreate(activity);
        // getBooleanExtra defaults to false, so this passes both when the extra is absent and when
        // it is false; only a stored true fails.
        assertFalse(activity.getIntent().getBooleanExtra(AppodealAdapter.APPODEAL_CONSENT_EXTRA_NAME, false));
    }

    @Test
    public void backClosesTheSettings() throws Exception {
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adContainerHeightRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContainer container = new AdContainer(activity, null);
        float density = activity.getResources().getDisplayMetrics().density;
        // Heights are given in dp and stored as truncated pixels: with a density of 2, 100 becomes
        // 200.
        container.setMaxHeight(100);
        assertEquals((int) (100 * density), container.getLayoutParams().height);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 7));
        // A negative maximum leaves the current height alone, so the 7 px set just before remains.
        container.setMaxHeight(-1);
        assertEquals(7, container.getLayoutParams().height);
        // Zero falls back to the screen-dependent default in dp, and the minimum of 500 dp set
        // next then overrides it.
        container.setMaxHeight(0);
        assertEquals((int) (AdContainer.defaultHeightForScreen(activity) * density), container.getLayoutParams().height);
        container.setMinHeight(500);
        assertEquals((int) (500 * density), container.getLayoutParams().height);
    }
}
