package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The README's start: the wallpaper in its host (Robolectric), then its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    @Test
    public void start() throws Exception {
        // Sends Android log output to the console, so the app's own log lines are printed
        // alongside the counts.
        ShadowLog.stream = System.out;
        Wallpaper.countryLookup(Map.of("127.0.0.1", "GB"));
        Wallpaper wallpaper = new Wallpaper();
        for (int second = 1; second <= 6; second++) {
            wallpaper.run(1000);
            System.out.println("== after " + second + " s: " + Wallpaper.counts());
        }
        wallpaper.swipe().run(100);
        System.out.println("== swipe, then 0.1 s: " + Wallpaper.counts());
        wallpaper.run(2000);
        System.out.println("== 2 s later: " + Wallpaper.counts());

        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        // The country arrives through a background thread and work posted to the main looper, so
        // this loop checks up to 50 times, 100 ms apart (about 5 s), and runs the posted work each
        // time until the key is stored.
        for (int i = 0; i < 50 && FallingMoneyRenderer.prefs.getString(FallingMoneyRenderer.countryKey, null) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== settings entries:");
        print(settings.getPreferenceScreen(), "  ");
        System.out.println("== country: " + FallingMoneyRenderer.country);
        Wallpaper.countryServer.stop();
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // A preference with no title is printed as the ad banner; summaries are added after a
            // dash only when present.
            System.out.println(indent + (p.getTitle() == null ? "(ad banner)" : p.getTitle())
                    + (p.getSummary() == null ? "" : " - " + p.getSummary()));
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ");
        }
    }
}
