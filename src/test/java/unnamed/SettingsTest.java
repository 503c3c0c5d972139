/*
 * Checks the live wallpaper's settings screen under Robolectric: its entries and what the lite
 * version locks. It checks that changes reach the static fields of FallingMoneyRenderer and
 * FallingBill, and what the about, version, share, more and link entries start. It also covers the
 * timed rate dialog and choosing a built-in or own background. Tests start a Wallpaper, open the
 * settings through Wallpaper.openSettings() and drive entries through the helpers below, reading
 * started activities back one at a time with nextStarted().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.util.StoreOwnership;
import com.lansavan.fallingmoneywallpaper.ChooseBackgroundActivity;
import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;
import com.lansavan.fallingmoneywallpaperlte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(int resource) {
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    /**
     * Calls the entry's change listener directly, as if the user had picked the value, bypassing
     * the preference's own handling. An entry without a listener throws here.
     */
    private static void change(Preference preference, Object value) {
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Idles the main looper afterwards, so dialogs, toasts and starts posted by the click have
     * happened before the test looks.
     */
    private static void click(LiveWallpaperSettings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes and returns one started intent, or null when none is left, so a call
     * before a click clears earlier starts from the queue.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth first, each group added before its children, so entries nested in categories are
     * included.
     */
    private static List<Preference> all(PreferenceGroup group, List<Preference> into) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            into.add(group.getPreference(i));
            if (group.getPreference(i) instanceof PreferenceGroup) all((PreferenceGroup) group.getPreference(i), into);
        }
        return into;
    }

    /**
     * Builds the entry's row view against a throwaway parent and returns the seek bar inside it;
     * key presses on that bar reach the setting, as the full-version test relies on.
     */
    private static SeekBar seekBar(LiveWallpaperSettings settings, String key) {
        View view = settings.findPreference(key).getView(null, new LinearLayout(settings));
        return (SeekBar) view.findViewById(R.id.seekBar);
    }

    @Test
    public void opensWithEveryEntryAndTheLinksOfAppsNotInstalled() throws Exception {
        // One app is marked installed, and the recommended category is then expected to hold a
        // single link, the first one, with its icon.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.snowfall";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        for (String key : new String[]{FallingMoneyRenderer.backgroundKey, FallingMoneyRenderer.particlesAmountKey,
                FallingMoneyRenderer.particleTypeKey, FallingMoneyRenderer.particleValueKey, FallingMoneyRenderer.continuousKey,
                FallingMoneyRenderer.shadowsKey, FallingMoneyRenderer.touchingKey, FallingMoneyRenderer.shakingKey,
                FallingMoneyRenderer.quickSettingsKey, FallingMoneyRenderer.particleSizeKey, FallingMoneyRenderer.particleSpeedKey,
                FallingMoneyRenderer.whirlingSpeedKey, FallingMoneyRenderer.aboutKey, FallingMoneyRenderer.versionKey,
                FallingMoneyRenderer.shareKey, FallingMoneyRenderer.moreKey}) {
            assertNotNull(key, settings.findPreference(key));
        }
        PreferenceGroup links = (PreferenceGroup) settings.findPreference("recommended");
        assertEquals(1, links.getPreferenceCount());
        assertEquals(text(R.string.prefLink1_name), links.getPreference(0).getTitle());
        assertNotNull(links.getPreference(0).getIcon());
    }

    @Test
    public void changingALiteEntryReachesTheRenderer() throws Exception {
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        // Values arrive as the strings a list entry gives; after 20, the wallpaper counts 20 bills
        // in the WAITING state.
        change(settings.findPreference(FallingMoneyRenderer.particlesAmountKey), "20");
        assertEquals(20, FallingMoneyRenderer.particlesAmount);
        assertEquals(20, Wallpaper.count(ParticleState.WAITING));
        change(settings.findPreference(FallingMoneyRenderer.continuousKey), true);
        assertTrue(FallingMoneyRenderer.continuousMode);
        // Turning shadows off must clear both the stored setting and shadowsEnabled.
        change(settings.findPreference(FallingMoneyRenderer.shadowsKey), false);
        assertFalse(FallingMoneyRenderer.shadowsSetting || FallingMoneyRenderer.shadowsEnabled);
        change(settings.findPreference(FallingMoneyRenderer.touchingKey), false);
        assertFalse(FallingMoneyRenderer.touchingSetting);
        change(settings.findPreference(FallingMoneyRenderer.shakingKey), false);
        assertFalse(FallingMoneyRenderer.shakingSetting);
        change(settings.findPreference(FallingMoneyRenderer.quickSettingsKey), false);
        assertFalse(FallingMoneyRenderer.quickSettingsSetting);
    }

    @Test
    public void liteVersionLocksTheFullVersionEntries() throws Exception {
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        List<Preference> locked = new ArrayList<>();
        // The four locked entries share fullVersionKey, so they are found by walking the whole
        // tree; findPreference would return only one.
        for (Preference p : all(settings.getPreferenceScreen(), new ArrayList<>()))
            if (FallingMoneyRenderer.fullVersionKey.equals(p.getKey())) locked.add(p);
        assertEquals(4, locked.size());
        for (Preference p : locked) assertEquals(text(R.string.full_required), p.getSummary());
        assertNull(settings.findPreference(FallingMoneyRenderer.performanceKey));

        locked.get(0).performClick(settings.getPreferenceScreen());
        assertEquals(text(R.string.full_version_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The lite screen also leaves the size bar disabled, so it can't be dragged.
        assertFalse(seekBar(settings, FallingMoneyRenderer.particleSizeKey).isEnabled());
    }

    @Test
    public void fullVersionEntriesAndSeekBarsReachTheRenderer() throws Exception {
        StoreOwnership.owned().add(FallingMoneyRenderer.fullVersionSku);
        new Wallpaper();
        // The owned full version takes effect only once the billing answer posted to the main
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        assertTrue(FallingMoneyRenderer.fullVersionOwned);
        change(settings.findPreference(FallingMoneyRenderer.performanceKey), "60");
        // A performance value of 60 gives a frame interval of 16 ms, and -1 gives 0.
        assertEquals(16, FallingMoneyRenderer.frameIntervalMillis);
        change(settings.findPreference(FallingMoneyRenderer.performanceKey), "-1");
        assertEquals(0, FallingMoneyRenderer.frameIntervalMillis);
        change(settings.findPreference(FallingMoneyRenderer.texturesQualityKey), "1.0");
        assertEquals(1.0f, FallingMoneyRenderer.texturesQuality, 0f);
        // A new texture quality flags the shaders for reloading.
        assertTrue(FallingMoneyRenderer.needsShaderReload);
        change(settings.findPreference(FallingMoneyRenderer.intervalKey), "30000");
        assertEquals(30000, FallingBill.clearInterval);
        change(settings.findPreference(FallingMoneyRenderer.cameraTypeKey), "2");
        assertEquals(2, FallingMoneyRenderer.cameraType);
        // Camera type 2 selects the entry at index 2 of AdManager.eyePositions as the scene's eye
        // position.
        assertEquals(AdManager.eyePositions[2], RenderScene.eyePosition);
        change(settings.findPreference(FallingMoneyRenderer.particleValueKey), "2");
        assertEquals(2, FallingMoneyRenderer.particleValue);

        // One right-arrow press on each of the three bars changes its factor, and each factor is
        // expected to end at 1.1.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (String key : new String[]{FallingMoneyRenderer.particleSizeKey, FallingMoneyRenderer.particleSpeedKey, FallingMoneyRenderer.whirlingSpeedKey}) {
            SeekBar bar = seekBar(settings, key);
            assertTrue(bar.isEnabled());
            bar.onKeyDown(right.getKeyCode(), right);
        }
        assertEquals(1.1f, FallingBill.scale, 1e-6f);
        assertEquals(1.1f, FallingBill.speedFactor, 1e-6f);
        assertEquals(1.1f, FallingBill.spinFactor, 1e-6f);
    }

    @Test
    public void aboutVersionShareMoreAndLinksOpenWhatTheySay() throws Exception {
        // A resolver for plain-text ACTION_SEND gives the share chooser a target.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "com.example.mail";
        sharer.activityInfo.name = "Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        // Clears any start made while opening, so each nextStarted() below belongs to the click
        // before it.
        nextStarted();

        click(settings, FallingMoneyRenderer.aboutKey);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.about_word), shadowOf(help).getTitle());
        String helpText = ((TextView) shadowOf(help).getView().findViewById(R.id.helpTextView)).getText().toString();
        assertTrue(helpText.startsWith(text(R.string.description) + " (" + text(R.string.lite_word) + ")"));

        click(settings, FallingMoneyRenderer.versionKey);
        // Version opens the app's store page and shows the vote toast.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.fallingmoneywallpaperlte", nextStarted().getDataString());
        assertEquals(text(R.string.vote_string), ShadowToast.getTextOfLatestToast());

        click(settings, FallingMoneyRenderer.shareKey);
        // Share goes through a chooser rather than straight to the registered app.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        click(settings, FallingMoneyRenderer.moreKey);
        assertEquals("https://play.google.com/store/apps/search?q=pub:Lansavan", nextStarted().getDataString());

        click(settings, "prefLink1");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.fallingleaves", nextStarted().getDataString());
    }

    @Test
    public void rateDialogComes30SecondsAfterStartAndStoresTheRating() throws Exception {
        // Each round clears the stored rating and resets FallingMoneyRenderer.rating so the user
        // counts as unrated. Five stars take the store branch and two stars the mail branch, split
        // at 3.9.
        for (float stars : new float[]{5f, 2f}) {
            // Not rated yet, as in a new process.
            Wallpaper.prefs().edit().remove(Wallpaper.key(R.string.prefRated)).commit();
            FallingMoneyRenderer.rating = -1;
            new Wallpaper();
            Wallpaper.openSettings();
            // Right after start no dialog is shown; only after 30 s of looper time does the next
            // opening bring the rate dialog.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Wallpaper.openSettings();
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            ((RatingBar) shadowOf(rate).getView().findViewById(R.id.ratingBar)).setRating(stars);
            // Setting the rating replaces the rate dialog with a follow-up asking to go on to the
            // store or to send suggestions.
            AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
            TextView message = (TextView) shadowOf(after).getView().findViewById(R.id.confirmActionTextView);
            assertEquals(text(stars > 3.9 ? R.string.confirmation_googleplay : R.string.email_suggestions), message.getText().toString());
            nextStarted();
            after.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The rating is stored as the float's string: 5f as "5.0" and 2f as "2.0".
            assertEquals(String.valueOf(stars), Wallpaper.prefs().getString(FallingMoneyRenderer.ratedKey, null));
            Intent started = nextStarted();
            // Above 3.9 a store page opens; otherwise the intent targets the mail app's package
            // directly.
            if (stars > 3.9) assertTrue(started.getDataString().contains("details?id="));
            else assertEquals("com.google.android.gm", started.getComponent().getPackageName());
            // Clearing the last dialog lets the next round's null check see only dialogs of that
            // round.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void choosingABuiltInBackgroundReachesTheRenderer() throws Exception {
        Wallpaper wallpaper = new Wallpaper();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        nextStarted();
        change(settings.findPreference(FallingMoneyRenderer.backgroundKey), "0");
        // Choosing background 0 starts the built-in background chooser rather than an image
        // picker.
        Intent chooser = nextStarted();
        assertEquals(ChooseBackgroundActivity.class.getName(), chooser.getComponent().getClassName());
        Activity choose = Robolectric.buildActivity(ChooseBackgroundActivity.class, chooser).setup().get();
        LinearLayout list = (LinearLayout) choose.findViewById(R.id.backgroundsList);
        assertEquals(2, list.getChildCount());
        // Picking the second of the two choices stores "1" as the background image and finishes
        // the chooser; the renderer takes it up on its next run.
        list.getChildAt(1).performClick();
        assertTrue(choose.isFinishing());
        assertEquals("1", Wallpaper.prefs().getString(FallingMoneyRenderer.backgroundImageKey, null));
        wallpaper.run(100);
        assertEquals(1, FallingMoneyRenderer.backgroundIndex);
        // Element 1 of FallingBill.startPosition must match the chosen background's entry in
        // AdManager.startHeights, and a built-in background needs no shader reload.
        assertEquals(AdManager.startHeights[1], FallingBill.startPosition[1], 0f);
        assertFalse(FallingMoneyRenderer.needsShaderReload);
    }

    @Test
    public void choosingAnOwnImageReachesTheRendererAndABadOneChangesNothing() throws Exception {
        Wallpaper wallpaper = new Wallpaper();
        ActivityController<LiveWallpaperSettings> controller = Wallpaper.openSettings();
        LiveWallpaperSettings settings = controller.get();
        // Choosing 1 instead asks for a document with request code 300, under which the results
        // below are delivered.
        change(settings.findPreference(FallingMoneyRenderer.backgroundKey), "1");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(300, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // A bundled background is copied to a temp file and also served under a content Uri, so
        // the same image arrives through both schemes.
        File image = File.createTempFile("own", ".jpg");
        Files.copy(settings.getAssets().open("textures/background/background2.jpg"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Uri content = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(settings.getContentResolver()).registerInputStream(content, new FileInputStream(image));
        for (Uri uri : new Uri[]{content, Uri.fromFile(image)}) {
            // Reset before each result so the readable-path check can pass only on a path that
            // this result set.
            FallingMoneyRenderer.backgroundPath = "";
            shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            assertTrue(new File(FallingMoneyRenderer.backgroundPath).canRead());
            wallpaper.run(100);
            // Both schemes must give the same result for this image: aspect ratio 0.5, a start
            // position of 90 and shadows off.
            assertEquals(0.5f, FallingMoneyRenderer.background.aspectRatio, 0f);
            assertEquals(90f, FallingBill.startPosition[1], 0f);
            assertFalse(FallingMoneyRenderer.shadowsEnabled);
        }

        String before = FallingMoneyRenderer.backgroundPath;
        // Neither Uri gives a readable file, one having no scheme and the other naming no existing
        // file, so the path from the last good image must stay.
        for (Uri uri : new Uri[]{Uri.parse(""), Uri.fromFile(new File("/no/such/image.jpg"))}) {
            shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(before, FallingMoneyRenderer.backgroundPath);
        }
    }
}
