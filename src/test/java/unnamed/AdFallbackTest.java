package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.fallingmoneywallpaperlte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In a class of its own: Appodeal must not have been set up by an earlier settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    @Test
    public void aPlacementBeforeAppodealIsSetUpFallsThroughToInMobi() {
        new Wallpaper();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.ads_preference);
        View decor = activity.getWindow().getDecorView();
        assertEquals(View.GONE, decor.findViewWithTag("AppodealView").getVisibility());
        View first = decor.findViewWithTag("InMobiView");
        assertEquals(View.VISIBLE, first.getVisibility());
        // Loaded again, the container gets a new banner in place of the destroyed one.
        ((AdContainer) first.getParent()).loadPlacement();
        assertNotSame(first, decor.findViewWithTag("InMobiView"));
        assertEquals(View.VISIBLE, decor.findViewWithTag("InMobiView").getVisibility());
    }
}
