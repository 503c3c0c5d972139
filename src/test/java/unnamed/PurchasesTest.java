/*
 * Exercises the wallpaper's in-app purchases with Robolectric. It covers the packs screen rows,
 * pack and full-version purchases that fail or succeed, and what an owned full version unlocks in
 * the settings and the falling layers. It also covers the country lookup and the currency-pack
 * offer made once to well-rated users. Ownership comes from StoreOwnership's static sets, so a
 * test that wants a SKU owned or purchasable adds it before start(); billing answers posted to the
 * main looper run only when a test calls idle().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.StoreOwnership;
import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;
import com.lansavan.fallingmoneywallpaper.PacksSelectionActivity;
import com.lansavan.fallingmoneywallpaperlte.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * The sets are static, so clearing them before each test keeps one test's ownership from
     * carrying into the next. With both empty nothing is owned and purchases fail, as the failure
     * toasts below show.
     */
    @Before
    public void unpaid() {
        StoreOwnership.owned().clear();
        StoreOwnership.purchasable().clear();
    }

    /**
     * Runs only the tasks already due on the main looper without moving its clock, so delayed work
     * stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wallpaper started and its billing query answered. */
    private static Wallpaper start() {
        Wallpaper wallpaper = new Wallpaper();
        idle();
        return wallpaper;
    }

    /**
     * Matches the displayed name case-insensitively, so "usd" finds the row whatever the label's
     * case; the AssertionError names the missing row.
     */
    private static View row(PacksSelectionActivity packs, String name) {
        LinearLayout list = (LinearLayout) packs.findViewById(R.id.packsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.packName)).getText().toString().equalsIgnoreCase(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Unlike row(), an exact match against the renderer's static pack list.
     */
    private static PriceOption pack(String name) {
        for (PriceOption pack : FallingMoneyRenderer.packs) if (pack.name.equals(name)) return pack;
        throw new AssertionError("no pack " + name);
    }

    @Test
    public void packsScreenShowsEachPacksState() {
        start();
        PacksSelectionActivity packs = Robolectric.buildActivity(PacksSelectionActivity.class).setup().get();
        // Building the activity must register it as the renderer's current activity and mark the
        // packs screen as active.
        assertEquals(packs, FallingMoneyRenderer.activity);
        assertEquals(FallingMoneyRenderer.ActiveScreen.PACKS_SELECTION, FallingMoneyRenderer.activeScreen);
        CheckBox usd = (CheckBox) row(packs, "usd").findViewById(R.id.packCheck);
        // usd counts as owned with nothing bought, so its checkbox shows checked; eur has no
        // checkbox and asks for the full version, while gbp shows its store price.
        assertTrue(usd.getVisibility() == View.VISIBLE && usd.isChecked());
        assertEquals(View.GONE, row(packs, "eur").findViewById(R.id.packCheck).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.full_required),
                ((TextView) row(packs, "eur").findViewById(R.id.packPrice)).getText().toString());
        assertEquals("$0.99", ((TextView) row(packs, "gbp").findViewById(R.id.packPrice)).getText().toString());
    }

    @Test
    public void uncheckingAndCheckingAnOwnedPackChangesTheLayers() {
        Wallpaper wallpaper = start();
        PacksSelectionActivity packs = Robolectric.buildActivity(PacksSelectionActivity.class).setup().get();
        CheckBox usd = (CheckBox) row(packs, "usd").findViewById(R.id.packCheck);
        usd.performClick();
        wallpaper.run(100);
        assertEquals(0, FallingMoneyRenderer.layers.size());
        // The default of true makes this prove that the click stored false for usd.
        assertFalse(Wallpaper.prefs().getBoolean("usd", true));
        usd.performClick();
        wallpaper.run(100);
        assertEquals(1, FallingMoneyRenderer.layers.size());
        // Checked again, usd is back as the only layer, with a texture id above zero showing its
        // texture was loaded.
        assertTrue(FallingMoneyRenderer.layers.get(0).textureLoader.getTextureId() > 0);
    }

    @Test
    public void buyingAPackOrTheFullVersionEndsUnpaid() {
        start();
        PacksSelectionActivity packs = Robolectric.buildActivity(PacksSelectionActivity.class).setup().get();
        // gbp isn't purchasable, so its purchase fails: the toast reports it, the pack stays
        // unfeatured with no has_gbp flag, and the pending SKU is cleared.
        row(packs, "gbp").performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: IabResult: Purchase of gbp failed"));
        assertFalse(pack("gbp").featured || Wallpaper.prefs().getBoolean("has_gbp", false));
        assertEquals("", FallingMoneyRenderer.pendingPurchaseSku);

        // eur needs the full version, so its row opens a buy dialog whose positive button buys the
        // full version instead, which fails too.
        row(packs, "eur").performClick();
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Purchase of full_version failed"));
        assertFalse(FallingMoneyRenderer.fullVersionOwned || pack("eur").featured);
    }

    /** A layer of the given pack, its texture loaded and its bills launched (each within 6 s). */
    private static void falls(String name) {
        // Only the first layer of the named pack is checked; a bill counts as launched once its
        // state has left WAITING.
        for (ParticleSpawner layer : FallingMoneyRenderer.layers) {
            if (!layer.packName.equals(name)) continue;
            assertTrue(layer.textureLoader.getTextureId() > 0);
            int launched = 0;
            for (FallingBill bill : layer.particles) if (bill.state != ParticleState.WAITING) launched++;
            assertTrue(name + " falls", launched > 0);
            return;
        }
        throw new AssertionError("no layer " + name);
    }

    @Test
    public void anOwnedFullVersionUnlocksItsPackAndEntries() throws Exception {
        // Added before start(), so the billing answer idled through in start() is what unlocks the
        // full version.
        StoreOwnership.owned().add(FallingMoneyRenderer.fullVersionSku);
        Wallpaper wallpaper = start();
        assertTrue(FallingMoneyRenderer.fullVersionOwned);
        // The default of false makes this prove the flag was stored as true.
        assertTrue(Wallpaper.prefs().getBoolean(FallingMoneyRenderer.updateIntervalKey, false));
        assertTrue(pack("eur").featured && pack("eur").purchased);
        // Both packs fall at once, without a restart.
        wallpaper.run(6000);
        assertEquals(2, FallingMoneyRenderer.layers.size());
        falls("eur");
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        // Owned from the start, the settings open with no Appodeal banner at all, where
        // fullVersionScreen() also accepts a hidden one.
        assertNull(settings.getWindow().getDecorView().findViewWithTag("AppodealView"));
        fullVersionScreen(settings);
    }

    /** Each entry once (the ad row, 20 settings, the recommended category and its 2 links), each wired, no banner shown. */
    private static void fullVersionScreen(LiveWallpaperSettings settings) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Adds the links nested in the recommended category, which the screen's own count leaves
        // out.
        assertEquals(24, screen.getPreferenceCount() + ((PreferenceGroup) settings.findPreference("recommended")).getPreferenceCount());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            // Only keyed entries that aren't groups must be wired; categories and unkeyed rows are
            // skipped, and entries inside groups aren't visited.
            if (entry.getKey() != null && !(entry instanceof PreferenceGroup))
                assertTrue(entry.getKey(), entry.getOnPreferenceChangeListener() != null || entry.getOnPreferenceClickListener() != null);
        }
        // The performance entry must no longer carry the locked-entry summary.
        assertFalse(RuntimeEnvironment.getApplication().getString(R.string.full_required)
                .equals(settings.findPreference(FallingMoneyRenderer.performanceKey).getSummary()));
        View banner = settings.getWindow().getDecorView().findViewWithTag("AppodealView");
        // A banner created before a purchase made on this screen may remain in the layout, so
        // either no banner or a hidden one passes.
        assertTrue(banner == null || !banner.isShown());
    }

    @Test
    public void theFullVersionBoughtOnTheSettingsUnlocksItsEntriesAndPack() throws Exception {
        StoreOwnership.purchasable().add(FallingMoneyRenderer.fullVersionSku);
        Wallpaper wallpaper = start();
        LiveWallpaperSettings settings = Wallpaper.openSettings().get();
        // Several locked entries share fullVersionKey and findPreference returns one of them. Its
        // dialog's positive button starts the purchase, which succeeds because the SKU was made
        // purchasable.
        settings.findPreference(FallingMoneyRenderer.fullVersionKey).performClick(settings.getPreferenceScreen());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The unlocked entries must appear on the screen that is already open, without reopening
        // it.
        assertEquals("Congratulations!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Wallpaper.prefs().getBoolean(FallingMoneyRenderer.updateIntervalKey, false));
        fullVersionScreen(settings);
        wallpaper.run(6000);
        falls("eur");
    }

    @Test
    public void aPackBoughtOnThePacksScreenIsUnlockedStoredAndFalls() {
        StoreOwnership.purchasable().add("gbp");
        Wallpaper wallpaper = start();
        PacksSelectionActivity packs = Robolectric.buildActivity(PacksSelectionActivity.class).setup().get();
        // gbp was made purchasable, so clicking its row buys it without any dialog before the
        // purchase.
        row(packs, "gbp").performClick();
        idle();
        assertTrue(pack("gbp").featured && pack("gbp").purchased);
        // Both the ownership flag and the pack's enabled flag are stored, and the row's checkbox
        // turns on.
        assertTrue(Wallpaper.prefs().getBoolean("has_gbp", false) && Wallpaper.prefs().getBoolean("gbp", false));
        assertEquals("Congratulations!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(((CheckBox) row(packs, "gbp").findViewById(R.id.packCheck)).isChecked());
        wallpaper.run(6000);
        falls("gbp");
    }

    /**
     * Removes the stored country so that only a new lookup can set it, then opens the settings. It
     * polls with real sleeps for up to 100 rounds of 50 ms, about 5 s, idling the main looper each
     * round so work posted to it is applied. It returns null when nothing was stored in that time.
     */
    private static String lookedUpCountry() throws Exception {
        Wallpaper.prefs().edit().remove(FallingMoneyRenderer.countryKey).commit();
        Wallpaper.openSettings();
        for (int i = 0; i < 100 && !Wallpaper.prefs().contains(FallingMoneyRenderer.countryKey); i++) {
            Thread.sleep(50);
            idle();
        }
        return Wallpaper.prefs().getString(FallingMoneyRenderer.countryKey, null);
    }

    @Test
    public void countryLookupStoresTheCountryOrNothingWhenItFails() throws Exception {
        start();
        Wallpaper.countryLookup(Map.of("127.0.0.1", "GB"));
        assertEquals("GB", lookedUpCountry());
        // An empty map gives no answer. Because lookedUpCountry() removes the old value first,
        // null shows that a failed lookup stores nothing rather than keeping GB.
        Wallpaper.countryLookup(Map.of());
        assertNull(lookedUpCountry());
    }

    @Test
    public void wellRatedFullVersionUsersAreOfferedTheirCurrencyPackOnce() throws Exception {
        StoreOwnership.owned().add(FallingMoneyRenderer.fullVersionSku);
        // A rating of 4.5 and a stored country of GB make the settings open with the British
        // pounds offer.
        Wallpaper.prefs().edit().putString(Wallpaper.key(R.string.prefRated), "4.5")
                .putString(Wallpaper.key(R.string.prefCountry), "GB").commit();
        Wallpaper.countryLookup(Map.of("127.0.0.1", "GB"));
        start();
        Wallpaper.openSettings();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) shadowOf(offer).getView().findViewById(R.id.mainTextView);
        assertTrue(text.getText().toString().endsWith("British pounds?"));
        // gbp isn't purchasable, so accepting fails; that doesn't count as declining, so the offer
        // returns on the next opening.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Purchase of gbp failed"));

        Wallpaper.openSettings();
        offer = ShadowAlertDialog.getLatestAlertDialog();
        // Declining stores the pack under canceledCurrencyKey. After reset() clears the last
        // dialog, a third opening shows none.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("gbp", Wallpaper.prefs().getString(FallingMoneyRenderer.canceledCurrencyKey, null));
        ShadowAlertDialog.reset();
        Wallpaper.openSettings();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
