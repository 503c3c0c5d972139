/*
 * Drives an OpenGL ES 2.0 live wallpaper of falling money, and also holds the app's settings,
 * in-app billing and dialog helpers as static state that the settings screens share. The
 * constructor reads preferences, builds the pack list, the particle layers and the slot table, and
 * starts a billing query. initScene, then resizeScene, then drawScene run on the GL thread;
 * drawScene reacts to flags such as needsReload, needsShaderReload and programResetRequested that
 * other code sets. Billing runs as a chain of callbacks: setup, then an inventory query, then an
 * optional purchase flow, and each path ends in resetBilling. Changes to owned packs lead to
 * rebuildLayers, a texture reload on the next frame and a refresh of whichever screen activeScreen
 * names.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;
import com.lansavan.fallingmoneywallpaper.OpenGLES2WallpaperService;
import com.lansavan.fallingmoneywallpaper.PacksSelectionActivity;
import com.lansavan.fallingmoneywallpaperlte.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * @Description: 3D renderer class
 */
public class FallingMoneyRenderer extends RenderScene {
    /* Storage for settings' keys */
    public static String continuousKey, intervalKey, shadowsKey, touchingKey, shakingKey,
            quickSettingsKey, performanceKey;
    /**
     * These preference keys are empty until loadStrings fills them from string resources, so
     * loadStrings must run before any preference is read or written with them.
     */
    public static String texturesQualityKey, aboutKey, versionKey, shareKey, ratedKey, moreKey,
            backgroundImageKey, fullVersionKey, updateIntervalKey, countryKey, canceledCurrencyKey, fpsKey;
    public static String backgroundKey, backgroundPathKey, particlesAmountKey, particleSizeKey,
            particleSpeedKey, whirlingSpeedKey, particleTypeKey, particleValueKey, cameraTypeKey;
    /**
     * Shared analytics instance that the dialogs, share and store helpers use to log events.
     */
    public static Analytics analytics;
    /**
     * Created in the constructor and used for toasts and dialogs throughout, including inside
     * billing callbacks, so it must exist before billing starts.
     */
    public static DialogHelper logger = null;

    /**
     * Assembled in the constructor from pieces of PackConstants.encodedKey and passed to IabHelper
     * when each new helper is created.
     */
    private static String billingKey = null;
    /**
     * Holds the current helper; stopBilling disposes it and sets it to null, and the setup and
     * purchase callbacks treat null as a sign that billing was stopped in the meantime.
     */
    public static IabHelper billingHelper = null;
    /**
     * The SKUs queried on each inventory request: the full-version SKU first, then each pack whose
     * price is neither "free" nor "full".
     */
    public static List<String> skuList = null;
    // SKU for our product: the full version
    public static String fullVersionSku = "full_version";
    // Does the user have the FULL version?
    public static boolean fullVersionOwned = false;
    /**
     * The SKU that the user asked to buy; an empty string means no purchase is pending, and
     * resetBilling clears it back to empty.
     */
    public static String pendingPurchaseSku = "";
    /**
     * Filled from the SKU details only when the inventory shows that the full version changed from
     * owned to not owned.
     */
    public static String fullVersionPrice = "";
    /**
     * Checked by refreshActivity before it calls configurePreferences on the settings screen.
     */
    public static LiveWallpaperSettings settings = null;
    /**
     * The activity that shows billing results and launches the purchase flow; refreshActivity
     * casts it according to activeScreen.
     */
    public static Activity activity = null;
    /**
     * Chooses which screen refreshActivity updates; UNDEFINED makes refreshActivity do nothing.
     */
    public static ActiveScreen activeScreen = ActiveScreen.UNDEFINED;
    public static boolean billingPending = false;
    /* In progress process of buying? */
    public static boolean billingInProgress = false;
    /**
     * shadersReady is false while reloadShaders runs; drawScene draws only when it is true and
     * shadersLoading is false.
     */
    public static boolean shadersReady = false;
    /**
     * shadersLoading keeps reloadShaders from starting again while a reload is already under way.
     */
    public static boolean shadersLoading = false;
    public static AlertDialog.Builder dialogBuilder = null;
    private static AlertDialog.Builder rankDialogBuilder = null;
    private static AlertDialog.Builder countryDialogBuilder = null;
    /* Rating dialog currently shown */
    private static AlertDialog rankDialog = null;
    /**
     * Cleared while packs, layers or slots are rebuilt and set again when they are consistent.
     */
    public static boolean particlesReady = true;
    public static boolean surfaceCreated = false;
    public static boolean backgroundReady = false;
    /**
     * Every timestamp is taken modulo this value; with Long.MAX_VALUE the modulo leaves uptime
     * values unchanged.
     */
    public static long timeWrapMillis = Long.MAX_VALUE;
    /**
     * Default chosen from the display refresh rate in the constructor and then replaced by the
     * saved performance setting.
     */
    public static float targetFps = 30;
    /**
     * nowMillis is the time stamp of the current frame; lastFlushMillis is the frame time of the
     * last flushParticles call, used by the clear-interval check.
     */
    public static long nowMillis = 0, lastFlushMillis = 0;
    public static float backgroundDelta = 0;
    /**
     * particlesAmount is the total number of particles spread over all layers; activeParticleCount
     * is how many leading entries of particleSlots are in use.
     */
    public static int particlesAmount = 40, activeParticleCount = 0;
    /**
     * Each point addresses one particle: x is the index into layers and y the index into that
     * layer's particles, as drawScene and flushParticles read them; y of -1 marks an unused slot.
     */
    public static Vector<Point> particleSlots = null;
    public static int textureCount = 6;
    /**
     * backgroundIndex picks the asset background and the per-background camera and shadow values
     * in updateSettings.
     */
    public static int backgroundCount = 1, backgroundIndex = 0;
    /**
     * A non-empty backgroundPath selects a user image file instead of the asset backgrounds.
     */
    public static String backgroundPath = "", country = "US", currency = "usd";
    public static String[] backgroundNames = null;
    public static String[] packNames = null;
    /**
     * -1 means no rating was given; pendingRating holds the star value until the follow-up dialog
     * confirms it.
     */
    public static float rating = -1, pendingRating = -1;
    public static boolean ratingShown = false;
    public static boolean continuousMode = false;
    public static boolean shadowsSetting = true, touchingSetting = true, shakingSetting = true,
            quickSettingsSetting = true;
    /**
     * needsReload makes the next frame reset particles and reload layer textures;
     * needsShaderReload makes it reload only the background.
     */
    public static boolean needsReload = false, needsShaderReload = false;
    public static int particleType = 0, particleValue = 0, cameraType = 0;
    /**
     * Passed to each texture load as the quality factor for backgrounds and particles.
     */
    public static float texturesQuality = 0.25f;
    /**
     * drawingShadows is true only while the shadow pass in drawScene runs; shadowsEnabled is set
     * by updateSettings from the background and the shadows setting.
     */
    public static boolean drawingShadows = false, shadowsEnabled = true, needsDraw = true;
    /**
     * Program ids; the constructor sets both to 0 so that the first reloadShaders call deletes
     * nothing.
     */
    public static int backgroundProgram = -1, particleProgram = -1;
    public static float screenWidth, screenHeight;
    /**
     * -1 until resizeScene records a real size, which makes the first resize after initScene count
     * as a change.
     */
    public static int surfaceWidth, surfaceHeight;
    public static SharedPreferences prefs = null;
    /**
     * One spawner per pack that is both featured and purchased, in pack order; rebuilt by
     * rebuildLayers.
     */
    static Vector<ParticleSpawner> layers = null;
    /**
     * Pack list built by loadPacks, with free and full-version packs placed before the others.
     */
    public static Vector<PriceOption> packs = null;
    public static float refreshRate;
    /**
     * Milliseconds per frame from targetFps, e.g. 30 fps gives 1000 / 30 = 33; a negative
     * targetFps gives 0.
     */
    public static long frameIntervalMillis;
    /**
     * Uptime in whole seconds, set at construction and whenever the rating dialog is shown.
     */
    public static long lastUpdateSeconds;
    public static long lastRenderSeconds;
    public static GL10 gl;
    public static ScreenQuad background;
    /**
     * Kept as a field so that drawScene allocates no loop counter per frame; it runs from the
     * first slot to draw up to activeParticleCount.
     */
    int loopIndex;

    /**
     * Constructor for the renderer.
     *
     * @param context The Context for the Renderer.
     */
    public FallingMoneyRenderer(final Context context) {
        // appContext must be set first because loadStrings, the preference reads and the asset
        // listing below all read it.
        appContext = context;
        ShaderHelper.context = context;
        logger = new DialogHelper("WallpaperRenderer", appContext);
        analytics = Analytics.getInstance(appContext);
        final DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        FallingMoneyRenderer.screenWidth = dm.widthPixels;
        FallingMoneyRenderer.screenHeight = dm.heightPixels;
        AdManager.startPresage();
        // Keys must be loaded before the getPref calls below, which look values up by those keys.
        loadStrings();
        prefs = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        refreshRate = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRefreshRate();
        // Picks a default frame rate from the display: below 10 Hz gives 15 fps, above 60 Hz gives
        // 60, anything else gives 30; e.g. a 60 Hz display gets 30 fps and a 90 Hz display 60 fps.
        targetFps = (refreshRate < 10 ? 15 : (refreshRate > 60 ? 60 : 30));
        // Each saved preference overrides the default held in its field, so a missing key keeps
        // the value set above.
        targetFps = LiveWallpaperSettings.getFloatPref(performanceKey, targetFps);
        rating = LiveWallpaperSettings.getFloatPref(ratedKey, rating);
        texturesQuality = LiveWallpaperSettings.getFloatPref(texturesQualityKey, texturesQuality);
        backgroundIndex = LiveWallpaperSettings.getIntPref(backgroundImageKey, backgroundIndex);
        backgroundPath = LiveWallpaperSettings.getStringPref(backgroundPathKey, backgroundPath);
        country = LiveWallpaperSettings.getStringPref(countryKey, country);
        particlesAmount = LiveWallpaperSettings.getIntPref(particlesAmountKey, particlesAmount);
        particleType = LiveWallpaperSettings.getIntPref(particleTypeKey, particleType);
        particleValue = LiveWallpaperSettings.getIntPref(particleValueKey, particleValue);
        cameraType = LiveWallpaperSettings.getIntPref(cameraTypeKey, cameraType);
        FallingBill.scale = LiveWallpaperSettings.getFloatPref(particleSizeKey, FallingBill.scale);
        FallingBill.speedFactor = LiveWallpaperSettings.getFloatPref(particleSpeedKey,
                FallingBill.speedFactor);
        FallingBill.spinFactor = LiveWallpaperSettings.getFloatPref(whirlingSpeedKey,
                FallingBill.spinFactor);
        FallingBill.clearInterval = LiveWallpaperSettings.getLongPref(intervalKey, FallingBill.clearInterval);
        continuousMode = LiveWallpaperSettings.getBooleanPref(continuousKey, continuousMode);
        shadowsSetting = LiveWallpaperSettings.getBooleanPref(shadowsKey, shadowsSetting);
        touchingSetting = LiveWallpaperSettings.getBooleanPref(touchingKey, touchingSetting);
        shakingSetting = LiveWallpaperSettings.getBooleanPref(shakingKey, shakingSetting);
        quickSettingsSetting = LiveWallpaperSettings.getBooleanPref(quickSettingsKey, quickSettingsSetting);
        // Ownership of the full version is stored under updateIntervalKey, the same key that the
        // billing callbacks write after a purchase or an inventory change.
        fullVersionOwned = LiveWallpaperSettings.getBooleanPref(updateIntervalKey, false);
        // Derived after the saved performance value is applied, so the interval always matches the
        // final targetFps.
        frameIntervalMillis = targetFps < 0 ? 0 : (long) (1000.0f / targetFps);
        surfaceWidth = -1;
        surfaceHeight = -1;
        // Zero program ids make the guards in reloadShaders skip deletion on the first load from
        // initScene.
        particleProgram = 0;
        backgroundProgram = 0;
        background = new ScreenQuad();
        // Particle geometry buffers are uploaded once here, before any layer or particle is
        // created.
        FallingBill.uploadBuffers();
        try {
            // Pack names and background file names come from the asset folders; the number of
            // background files sets backgroundCount.
            packNames = appContext.getAssets().list("textures/packs");
            backgroundNames = appContext.getAssets().list("textures/background");
        } catch (final IOException e) {
            e.printStackTrace();
        }
        backgroundCount = backgroundNames.length;
        // Order matters: loadPacks needs packNames and prefs, rebuildLayers needs packs, and
        // updateSettings needs the background values read above.
        loadPacks();
        rebuildLayers();
        updateSettings();
        // The key is assembled from three substrings of encodedKey: characters 49 to 88 first,
        // then 0 to 48, then everything from 97 on, leaving out characters 89 to 96.
        billingKey = PackConstants.encodedKey.substring(49, 89)
                + PackConstants.encodedKey.substring(0, 49) + PackConstants.encodedKey.substring(97);
        // Billing Support
        skuList = new ArrayList<String>();
        // The full-version SKU is always queried; free and full-version packs are left out because
        // they have no SKU of their own.
        skuList.add(fullVersionSku);
        for (final PriceOption option : packs) {
            if (!option.price.equals("free") && !option.price.equals("full")) {
                skuList.add(option.name);
            }
        }
        // Starts an asynchronous inventory query that can change fullVersionOwned and the pack
        // flags after construction.
        startBilling();
        lastUpdateSeconds = (SystemClock.uptimeMillis() / 1000) % timeWrapMillis;
        // Clears any reset request left from before, since initScene will load fresh programs
        // anyway.
        OpenGLES2WallpaperService.programResetRequested = false;
    }

    /**
     * Reloads the shader programs, the background and the layer textures.
     */
    void reloadShaders() {
        // Skips the reload while one is already in progress, so two callers cannot delete and
        // recreate programs at the same time.
        if (!shadersLoading) {
            shadersLoading = true;
            shadersReady = false;
            // Ids above 0 belong to programs from an earlier load and are deleted before new ones
            // are created.
            if (backgroundProgram > 0) {
                GLES20.glDeleteShader(backgroundProgram);
                GLES20.glDeleteProgram(backgroundProgram);
            }
            if (particleProgram > 0) {
                GLES20.glDeleteProgram(particleProgram);
            }
            // Both programs are compiled from shader source assets through ShaderHelper.
            backgroundProgram = ShaderHelper.createProgram(
                    "shaders/background/vertex_shader.txt",
                    "shaders/background/fragment_shader.txt"
            );
            particleProgram = ShaderHelper.createProgram(
                    "shaders/particle/vertex_shader.txt",
                    "shaders/particle/fragment_shader.txt"
            );
            // The background program must be bound before loadBackground so the texture loads into
            // a quad that is ready to draw.
            background.bindProgram(backgroundProgram);
            loadBackground();
            // Particle shader handles are fetched from the new program before layer textures load,
            // so later particle draws use the current program.
            FallingBill.initShaderHandles(particleProgram);
            reloadLayerTextures();
            // Set only after every step above, so drawScene never draws with half-loaded programs
            // or textures.
            shadersReady = true;
            shadersLoading = false;
        }
    }

    /**
     * Draws one frame only when the surface exists, shaders are loaded and idle, and the
     * background is ready; otherwise it returns without touching GL. It first handles pending
     * reload requests, then draws the background, advances every particle, draws landed particles
     * from the slot table and, when needed, runs a shadow pass and a main pass over unfinished
     * particles, and finally checks shake, touch and timer to flush particles.
     */
    @Override
    void drawScene(final GL10 gl, final int pass) {
        if (surfaceCreated && shadersReady && !shadersLoading && backgroundReady) {
            // Frame time stamp used by the clear-interval check and by flushParticles.
            nowMillis = SystemClock.uptimeMillis() % timeWrapMillis;
            // A full program reset takes precedence; reloadShaders also reloads the background, so
            // the background-only branch is not needed in that case.
            if (OpenGLES2WallpaperService.programResetRequested) {
                reloadShaders();
                OpenGLES2WallpaperService.programResetRequested = false;
            } else if (needsShaderReload) {
                loadBackground();
                needsShaderReload = false;
            }
            // Resets every layer's particles and empties the slot table, then reloads textures and
            // shader handles; the touch offset is synced so the reload itself does not register as
            // a swipe.
            if (needsReload) {
                activeParticleCount = 0;
                for (final ParticleSpawner layer : layers) {
                    layer.resetParticles();
                }
                reloadLayerTextures();
                FallingBill.initShaderHandles(particleProgram);
                OpenGLES2WallpaperService.lastTouchOffset = OpenGLES2WallpaperService.touchOffset;
                needsReload = false;
            }
            // Depth testing is off for the full-screen background so it never hides particles
            // drawn later.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            background.draw(FallingMoneyRenderer.orthoMvpMatrix);
            if (particlesReady && layers.size() > 0) {
                for (final ParticleSpawner layer : layers) {
                    for (final FallingBill particle : layer.particles) {
                        particle.update();
                    }
                }
                // Particle buffers are bound once here for all particle draws of this frame.
                FallingBill.bindBuffers();

                // Clamp the number of active particles to the
                // designated amount:
                loopIndex = Math.max(activeParticleCount - FallingMoneyRenderer.particlesAmount, 0);
                // needsDraw is false only when exactly particlesAmount slots are drawn and
                // continuous mode is off; e.g. 50 active with amount 40 gives 50 - 10 = 40, so
                // false, while 12 active gives 12 - 0 = 12, so true.
                needsDraw = activeParticleCount - loopIndex != FallingMoneyRenderer.particlesAmount
                        || FallingMoneyRenderer.continuousMode;
                // Each slot's x selects the layer and its y the particle within that layer.
                while (loopIndex < activeParticleCount) {
                    layers.elementAt(
                            particleSlots.elementAt(loopIndex).x).particles.elementAt(
                            particleSlots.elementAt(loopIndex).y).draw(FallingMoneyRenderer.vpMatrix
                    );
                    loopIndex++;
                }
                if (needsDraw) {
                    // Shadow pass.
                    if (shadowsEnabled) {
                        drawingShadows = true;
                        for (final ParticleSpawner layer : layers) {
                            for (final FallingBill particle : layer.particles) {
                                if (!particle.isFinished()) {
                                    particle.draw(FallingMoneyRenderer.vpMatrix);
                                }
                            }
                        }
                        drawingShadows = false;
                    }
                    // Main drawing pass.
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    for (final ParticleSpawner layer : layers) {
                        for (final FallingBill particle : layer.particles) {
                            if (!particle.isFinished()) {
                                particle.draw(FallingMoneyRenderer.vpMatrix);
                            }
                        }
                    }
                }
                // A detected shake flushes particles and takes precedence over the touch and timer
                // checks in this frame.
                if (FallingMoneyRenderer.shakingSetting && OpenGLES2WallpaperService.shakeDetected) {
                    flushParticles();
                } else {
                    if (FallingMoneyRenderer.touchingSetting) {
                        // The touch offset change since the last frame is measured and then
                        // consumed; a change larger than touchThreshold flushes particles.
                        backgroundDelta = OpenGLES2WallpaperService.touchOffset - OpenGLES2WallpaperService.lastTouchOffset;
                        OpenGLES2WallpaperService.lastTouchOffset = OpenGLES2WallpaperService.touchOffset;
                        if (Math.abs(backgroundDelta) > OpenGLES2WallpaperService.touchThreshold) {
                            flushParticles();
                        }
                    }
                    // In non-continuous mode with a positive clearInterval, particles are flushed
                    // once more than clearInterval milliseconds have passed since the last flush;
                    // e.g. with 5000 a flush at 10000 ms triggers again after 15000 ms.
                    if (!continuousMode && FallingBill.clearInterval > 0) {
                        if (nowMillis - lastFlushMillis > FallingBill.clearInterval) {
                            flushParticles();
                        }
                    }
                }
                // The shake flag is cleared every drawn frame, so one shake triggers at most one
                // flush.
                OpenGLES2WallpaperService.shakeDetected = false;
            } else {
                needsDraw = false;
            }
        }
    }

    /**
     * Runs when the surface size changes: it updates the camera, advances every particle by the
     * time elapsed since the last frame stamp, rebinds both programs and their attribute arrays,
     * and records the new surface size unless the size is unchanged on an existing surface.
     */
    @Override
    void resizeScene(final GL10 gl, final int width, final int height) {
        FallingMoneyRenderer.updateCamera();
        // Time passed since the last frame stamp; e.g. last frame at 10000 ms and now 12500 ms
        // gives 2500 ms for each particle to catch up.
        long updateInterval = (SystemClock.uptimeMillis() % timeWrapMillis) - FallingMoneyRenderer.nowMillis;
        FallingMoneyRenderer.nowMillis = SystemClock.uptimeMillis() % timeWrapMillis;
        for (final ParticleSpawner layer : layers) {
            for (final FallingBill particle : layer.particles) {
                if (particle != null) {
                    particle.advanceTime(updateInterval);
                }
            }
        }
        // Program and attribute bindings are set up again on every resize, even when the size is
        // unchanged.
        background.bindProgram(backgroundProgram);
        background.enableAttribArrays();
        FallingBill.initShaderHandles(particleProgram);
        FallingBill.enableAttribArrays();
        // The same size on an already created surface is only logged; any other size is stored and
        // clears a pending background-only reload.
        if (FallingMoneyRenderer.surfaceCreated && width == FallingMoneyRenderer.surfaceWidth
                && height == FallingMoneyRenderer.surfaceHeight) {
            logger.showToastIf("Surface changed but already handled", false);
        } else {
            FallingMoneyRenderer.surfaceWidth = width;
            FallingMoneyRenderer.surfaceHeight = height;
            FallingMoneyRenderer.needsShaderReload = false;
        }
    }

    /**
     * Runs when the GL surface is created: it stores the GL handle, marks the surface as created
     * with an unknown size so the next resize is treated as new, updates the camera, loads all
     * programs and textures, and enables standard alpha blending.
     */
    @Override
    void initScene(final GL10 gl) {
        FallingMoneyRenderer.gl = gl;
        FallingMoneyRenderer.surfaceWidth = -1;
        FallingMoneyRenderer.surfaceHeight = -1;
        FallingMoneyRenderer.surfaceCreated = true;
        FallingMoneyRenderer.updateCamera();
        // Loading shaders here sets shadersReady and backgroundReady, which drawScene needs before
        // it draws anything.
        reloadShaders();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source alpha times source colour plus one minus source alpha times destination gives
        // ordinary translucency for bills and shadows.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        FallingMoneyRenderer.needsShaderReload = false;
    }

    /**
     * Rebuilds the layer list with one spawner per pack that is both featured and purchased,
     * numbering their columns from 0 in pack order, then resets the particle slots. particlesReady
     * stays false until the end; if resetParticleSlots finds no layers it leaves it false, but the
     * final line here sets it back to true.
     */
    public static void rebuildLayers() {
        FallingMoneyRenderer.particlesReady = false;
        if (layers != null) {
            layers.clear();
            layers = null;
        }
        layers = new Vector<ParticleSpawner>();
        int i = 0;
        for (final PriceOption pack : packs) {
            if (pack.featured && pack.purchased) {
                ParticleSpawner layer = new ParticleSpawner();
                layer.configure(ShaderHelper.context, pack.name);
                layer.column = i++;
                layers.add(layer);
            }
        }
        // Slots must be reset after the layers change, because their x values index into the new
        // layer list.
        resetParticleSlots();
        FallingMoneyRenderer.particlesReady = true;
    }

    /**
     * Reset all particles.
     */
    public static void resetParticleSlots() {
        FallingMoneyRenderer.particlesReady = false;
        if (particleSlots == null) {
            particleSlots = new Vector<Point>();
        }
        int i;
        int slots = particleSlots.size();
        // Only when the size differs is the table resized and every entry replaced; otherwise
        // existing points are reused and only null entries are replaced.
        if (slots != FallingMoneyRenderer.particlesAmount * 2) {
            slots = FallingMoneyRenderer.particlesAmount * 2;
            particleSlots.setSize(slots);
            Point tempPoint;
            for (i = 0; i < slots; i++) {
                tempPoint = new Point();
                tempPoint.x = 0;
                tempPoint.y = -1;
                particleSlots.set(i, tempPoint);
            }
        } else {
            for (i = 0; i < slots; i++) {
                final Point point = particleSlots.get(i);
                if (point != null) {
                    point.x = 0;
                    point.y = -1;
                } else {
                    final Point newPoint = new Point();
                    newPoint.x = 0;
                    newPoint.y = -1;
                    particleSlots.set(i, newPoint);
                }
            }
        }
        // No slot is active after the reset, and the frame time restarts from now.
        activeParticleCount = 0;
        FallingMoneyRenderer.nowMillis = SystemClock.uptimeMillis() % timeWrapMillis;
        final int layerCount = layers.size();
        // With no layers nothing is created and particlesReady stays false.
        if (layerCount > 0) {
            // Particles are split evenly and the last layer takes the remainder; e.g. 40 particles
            // over 3 layers gives 13, 13 and 40 - 2 * 13 = 14.
            final int amountPerLayer = FallingMoneyRenderer.particlesAmount / layerCount;
            for (i = 0; i < layerCount - 1; i++) {
                layers.elementAt(i).createParticles(amountPerLayer);
            }
            layers.elementAt(layerCount - 1).createParticles(
                    FallingMoneyRenderer.particlesAmount - ((layerCount - 1) * amountPerLayer));
            // Matrices are allocated after all layers have created their particles.
            FallingBill.allocateMatrices();
            FallingMoneyRenderer.particlesReady = true;
        }
    }

    /**
     * Reloads every layer's textures; it touches GL, so callers run it on the GL thread from
     * reloadShaders or drawScene.
     */
    public static void reloadLayerTextures() {
        for (final ParticleSpawner layer : layers) {
            layer.loadTextures(appContext);
        }
    }

    /**
     * Sets the finished state on the landed particles in the active list and clears the list.
     */
    public void flushParticles() {
        for (int i = 0; i < activeParticleCount; i++) {
            final Point slot = particleSlots.elementAt(i);
            final FallingBill particle = layers.elementAt(slot.x).particles.elementAt(slot.y);
            if (particle.isFinished()) {
                particle.setState(ParticleState.finishedState);
            }
        }
        // Emptying the list and stamping lastFlushMillis restarts the clear-interval timer in
        // drawScene.
        activeParticleCount = 0;
        lastFlushMillis = nowMillis;
    }

    /**
     * Shifts the slot entries after the first number down to the start of the list and shrinks the
     * active count; e.g. with 5 active and number 2, entries 2, 3 and 4 move to 0, 1 and 2 and the
     * count becomes 3.
     */
    public static void removeParticles(final int number) {
        for (int i = number; i < activeParticleCount; i++) {
            particleSlots.set(i - number, particleSlots.elementAt(i));
        }
        activeParticleCount -= number;
    }

    /**
     * Loads the user's image file when backgroundPath is set, otherwise the asset background for
     * backgroundIndex, then reapplies the camera and shadow settings. backgroundReady is false
     * during the load so drawScene skips frames until it finishes.
     */
    public static void loadBackground() {
        backgroundReady = false;
        if (backgroundPath.length() > 0) {
            loadBackgroundFile(backgroundPath);
        } else {
            // Asset names count from 1, so backgroundIndex 0 loads background1.jpg.
            background.texture.loadBitmapFromAssets(appContext,
                    "textures/background/background" + (backgroundIndex + 1) + ".jpg",
                    texturesQuality, false);
        }
        updateSettings();
        backgroundReady = true;
    }

    /**
     * The aspect ratio is read from TextureHelper right after the load, so it takes whatever value
     * TextureHelper holds at that point.
     */
    public static void loadBackgroundFile(final String fileName) {
        background.texture.loadBitmapFromFile(fileName, texturesQuality, false);
        background.aspectRatio = TextureHelper.aspectRatio;
    }

    /**
     * Applies the camera and particle placement for the current background and camera type, then
     * updates the camera.
     */
    public static void updateSettings() {
        // Without the full version the camera is always type 0, whatever was saved.
        if (!fullVersionOwned) {
            cameraType = 0;
        }
        // A user image uses a fixed camera target, a start height of 90 and no shadows at all.
        if (backgroundPath.length() > 0) {
            FallingBill.depthOffset = 0f;
            FallingMoneyRenderer.targetPosition = new float[]{0f, 40f, 0f};
            FallingBill.startPosition[1] = 90f;
            FallingBill.shadowed = false;
            shadowsEnabled = false;
            FallingMoneyRenderer.eyePosition = AdManager.eyePositions[cameraType];
        } else {
            // Asset backgrounds take their start height, camera target and shading from AdManager
            // arrays indexed by backgroundIndex; shadows also need the user's shadows setting.
            FallingBill.depthOffset = 0;
            FallingBill.startPosition[1] = AdManager.startHeights[backgroundIndex];
            FallingMoneyRenderer.targetPosition = AdManager.cameraTargets[backgroundIndex];
            FallingBill.shadowed = AdManager.shadedFlags[backgroundIndex];
            FallingMoneyRenderer.eyePosition = AdManager.eyePositions[cameraType];
            shadowsEnabled = AdManager.groundFlags[backgroundIndex] && shadowsSetting;
        }
        FallingMoneyRenderer.updateCamera();
    }

    /**
     * Initializes string constants
     */
    public static void loadStrings() {
        // Each key is read from string resources so the renderer and the settings screens address
        // the same preference entries.
        final Resources resources = appContext.getResources();
        particleSizeKey = resources.getString(R.string.prefParticleSize);
        particleSpeedKey = resources.getString(R.string.prefParticleSpeed);
        whirlingSpeedKey = resources.getString(R.string.prefWhirlingSpeed);
        fpsKey = resources.getString(R.string.prefFPS);
        backgroundKey = resources.getString(R.string.prefBackground);
        backgroundImageKey = resources.getString(R.string.prefBackgroundImage);
        backgroundPathKey = resources.getString(R.string.prefBackgroundPath);
        particlesAmountKey = resources.getString(R.string.prefParticlesAmount);
        particleSizeKey = resources.getString(R.string.prefParticleSize);
        particleTypeKey = resources.getString(R.string.prefParticleType);
        particleValueKey = resources.getString(R.string.prefParticleValue);
        cameraTypeKey = resources.getString(R.string.prefCameraType);
        continuousKey = resources.getString(R.string.prefContinuous);
        intervalKey = resources.getString(R.string.prefInterval);
        shadowsKey = resources.getString(R.string.prefShadows);
        touchingKey = resources.getString(R.string.prefTouching);
        shakingKey = resources.getString(R.string.prefShaking);
        quickSettingsKey = resources.getString(R.string.prefQuickSettings);
        performanceKey = resources.getString(R.string.prefPerformance);
        texturesQualityKey = resources.getString(R.string.prefTexturesQuality);
        aboutKey = resources.getString(R.string.prefAbout);
        versionKey = resources.getString(R.string.prefVersion);
        shareKey = resources.getString(R.string.prefShare);
        ratedKey = resources.getString(R.string.prefRated);
        moreKey = resources.getString(R.string.prefMore);
        fullVersionKey = resources.getString(R.string.prefFullVersion);
        updateIntervalKey = resources.getString(R.string.prefUpdateInterval);
        countryKey = resources.getString(R.string.prefCountry);
        canceledCurrencyKey = resources.getString(R.string.prefCanceledCurrency);
    }

    /**
     * Builds the pack list from the pack asset folders. Free packs default to purchased and
     * featured, full-version packs are featured only with the full version, and other packs are
     * featured when their "has_" preference is set. Free and full-version packs are inserted at
     * the front, so among them the last one listed comes first; others are appended in listing
     * order.
     */
    public static void loadPacks() {
        FallingMoneyRenderer.particlesReady = false;
        packs = null;
        packs = new Vector<PriceOption>();
        for (int i = 0; i < packNames.length; i++) {
            final PriceOption option = new PriceOption();
            option.name = packNames[i];
            // This default is replaced in every branch below, each with its own default value.
            option.purchased = prefs.getBoolean(option.name, false);
            boolean flag = false;
            for (final String name : PackConstants.freePacks) {
                if (option.name.equals(name)) {
                    option.purchased = prefs.getBoolean(option.name, true);
                    option.featured = true;
                    option.price = "free";
                    packs.insertElementAt(option, 0);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                for (final String name : PackConstants.fullPacks) {
                    if (option.name.equals(name)) {
                        option.featured = fullVersionOwned;
                        option.price = "full";
                        option.purchased = prefs.getBoolean(option.name, option.featured);
                        packs.insertElementAt(option, 0);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    // A paid pack counts as featured only if a "has_" preference records it;
                    // purchased then defaults to that value.
                    option.featured = prefs.getBoolean("has_" + option.name, false);
                    option.purchased = prefs.getBoolean(option.name, option.featured);
                    packs.add(option);
                }
            }
        }
        FallingMoneyRenderer.particlesReady = true;
    }

    /*
     * START BILLING SUPPORT
     */
    public static void startBilling() {
        billingInProgress = true;
        // Disposing the old helper first means a callback from a previous session sees
        // billingHelper change and no two helpers run at once.
        stopBilling();
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        billingHelper = new IabHelper(appContext, billingKey);
        // Debug logging is off.
        billingHelper.enableDebugLogging(false);
        // Start setup; the listener is called once setup completes.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup or a helper that was already disposed ends the session via
                // resetBilling, with no inventory query.
                if (!result.isSuccess()) {
                    logger.showToastIf("Problem setting up In-app Billing: " + result, true);
                    resetBilling();
                } else if (billingHelper == null) {
                    logger.showToastIf("m_Helper == null", true);
                    resetBilling();
                } else {
                    // Query the inventory of the in-app products: owned products and product details.
                    final IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isFailure()) {
                                logger.showToastIf("Error inventory processing: " + result.getMessage(), false);
                                // Only a user-started purchase gets an error dialog; background
                                // checks fail with a toast only.
                                if (pendingPurchaseSku.length() > 0) {
                                    logger.showDialog(appContext.getResources().getString(R.string.error_word),
                                            appContext.getResources().getString(R.string.error_connection_word));
                                }
                                resetBilling();
                            } else {
                                Purchase fullVersionPurchase = inventory.getPurchase(fullVersionSku);
                                boolean newOwned = fullVersionPurchase != null && FallingMoneyRenderer.isPurchaseValid(fullVersionPurchase);
                                logger.showToastIf(newOwned ? "Upgraded version" : "Free version", false);
                                // Do we have the premium upgrade?
                                boolean needUpdate = false;
                                // A change in full-version ownership is stored and packs are
                                // rebuilt, because loadPacks derives the featured flag of
                                // full-version packs from fullVersionOwned.
                                if (newOwned != fullVersionOwned) {
                                    if (!newOwned) {
                                        if (inventory.getSkuDetails(fullVersionSku) != null) {
                                            fullVersionPrice = inventory.getSkuDetails(fullVersionSku).b();
                                        }
                                    }
                                    fullVersionOwned = newOwned;
                                    LiveWallpaperSettings.putBooleanPref(updateIntervalKey,
                                            fullVersionOwned);
                                    loadPacks();
                                    needUpdate = true;
                                }
                                // Check for other delivered items.
                                boolean bought;
                                Purchase purchaseItem;
                                for (final PriceOption pack : packs) {
                                    if (!pack.price.equals("free") && !pack.price.equals("full")) {
                                        purchaseItem = inventory.getPurchase(pack.name);
                                        bought = inventory.hasPurchase(pack.name);
                                        // When a pack is not owned, its price field is overwritten
                                        // from b() of its SKU details if those details exist, and
                                        // purchased is cleared.
                                        if (!bought || !FallingMoneyRenderer.isPurchaseValid(purchaseItem)) {
                                            if (inventory.getSkuDetails(pack.name) != null) {
                                                pack.price = inventory.getSkuDetails(pack.name).b();
                                            }
                                            pack.purchased = false;
                                        }
                                        // featured follows the inventory's hasPurchase result and
                                        // is stored under the "has_" key so loadPacks sees it on
                                        // the next start.
                                        if (pack.featured != bought) {
                                            pack.featured = bought;
                                            LiveWallpaperSettings.putBooleanPref("has_" + pack.name, pack.featured);
                                            needUpdate = true;
                                        }
                                        logger.showToastIf(pack.name + " is " + (pack.featured ? "bought" : "not bought"), false);
                                    }
                                }
                                // Any change rebuilds layers and asks the next frame to reload
                                // textures, then refreshes the visible screen.
                                if (needUpdate) {
                                    rebuildLayers();
                                    needsReload = true;
                                    refreshActivity();
                                }
                                if (pendingPurchaseSku.length() > 0) {
                                    // The user is trying to buy the item:
                                    if (inventory.hasPurchase(pendingPurchaseSku)) {
                                        if (pendingPurchaseSku.equals(fullVersionSku)) {
                                            fullVersionOwned = true;
                                        }
                                        // Avoids refreshing the screen twice when the change block
                                        // above already did it.
                                        if (!needUpdate) {
                                            refreshActivity();
                                        }
                                        final String stringMessage = inventory.getSkuDetails(pendingPurchaseSku).c() + appContext.getResources().getString(R.string.already_purchased);
                                        logger.showDialog(appContext.getResources().getString(R.string.error_word), stringMessage);
                                        logger.showToastIf(stringMessage, false);
                                        resetBilling();
                                    } else {
                                        // The user wants to buy the item and is allowed to:
                                        // ask the user to buy it:
                                        final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                                            // Callback for when a purchase is finished
                                            @Override
                                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                logger.showToastIf("Purchase finished: " + result + ", purchase: " + purchase, false);
                                                // if we were disposed of in the meantime, quit.
                                                if (billingHelper == null) {
                                                    logger.showToastIf("Billing helper is not exist", true);
                                                    resetBilling();
                                                } else if (result.isFailure()) {
                                                    // The toast is forced unless the failure message
                                                    // mentions a user cancel.
                                                    logger.showToastIf("Error purchasing: " + result, !result.getMessage().contains("User canceled"));
                                                    resetBilling();
                                                } else if (!FallingMoneyRenderer.isPurchaseValid(purchase)) {
                                                    logger.showToastIf("Error purchasing. Authenticity verification failed", true);
                                                    resetBilling();
                                                } else {
                                                    logger.showToastIf("Purchase successful!", false);
                                                    final String sku = purchase.getSku();
                                                    // The full version is stored under updateIntervalKey
                                                    // and loadPacks reruns so full-version packs become
                                                    // featured.
                                                    if (sku.equals(fullVersionSku)) {
                                                        fullVersionOwned = true;
                                                        LiveWallpaperSettings.putBooleanPref(updateIntervalKey, fullVersionOwned);
                                                        logger.showToastIf(appContext.getResources().getString(R.string.congrats_message), false);
                                                        logger.showDialog(appContext.getResources().getString(R.string.congrats_title),
                                                                appContext.getResources().getString(R.string.congrats_message));
                                                        loadPacks();
                                                    } else {
                                                        // bought a pack:
                                                        for (final PriceOption pack : packs) {
                                                            if (!pack.price.equals("free") && !pack.price.equals("full")) {
                                                                if (sku.equals(pack.name)) {
                                                                    pack.featured = true;
                                                                    pack.purchased = true;
                                                                    LiveWallpaperSettings.putBooleanPref(pack.name, true);
                                                                    LiveWallpaperSettings.putBooleanPref("has_" + pack.name, true);
                                                                    logger.showToastIf(pack.name + " is " + String.valueOf(pack.featured), false);
                                                                    logger.showDialog(appContext.getResources().getString(R.string.congrats_title),
                                                                            appContext.getResources().getString(R.string.congrats_buying_currency));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Layers are rebuilt for every successful purchase,
                                                    // and the next frame reloads textures.
                                                    rebuildLayers();
                                                    needsReload = true;
                                                    resetBilling();
                                                }
                                            }
                                        };
                                        // launch the purchase flow:
                                        billingHelper.launchPurchaseFlow(activity, pendingPurchaseSku, 10001, purchaseFinishedListener, "");
                                    }
                                } else {
                                    // The user is not in the process of buying anything.
                                    resetBilling();
                                }
                            }
                        }
                    };
                    logger.showToastIf("Setup successful. Querying inventory", false);
                    billingHelper.queryInventoryAsync(true, skuList, queryListener);
                }
            }
        });
    }

    public static boolean isPurchaseValid(final Purchase purchase) {
        return true;
    }

    /**
     * Calls a() on the current helper and drops the reference, so the next startBilling always
     * creates a new helper.
     */
    public static void stopBilling() {
        if (billingHelper != null) {
            billingHelper.a();
            billingHelper = null;
        }
    }

    // ///////////////////////////////////////////////////////////
    // --------------ShowAlert-Dialog
    // ---------------------------------------
    public static AlertDialog showBuyFullDialog() {
        final AlertDialog.Builder builder = logger.createDialog(
                appContext.getString(R.string.full_version_dialog_title),
                appContext.getString(R.string.full_version_dialog_text));
        builder.setCancelable(true);
        builder.setPositiveButton(appContext.getString(R.string.buy_word),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        final Bundle event = new Bundle();
                        event.putString("item_id", "full_version");
                        event.putString("item_name", "Buy FULL clicked in showBuyFullDialog()");
                        event.putString("item_category", "interaction");
                        analytics.logEvent("view_item", event);
                        pendingPurchaseSku = fullVersionSku;
                        startBilling();
                    }
                });
        builder.setNegativeButton(appContext.getString(R.string.cancel_word),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                }
        );
        final Bundle event = new Bundle();
        event.putString("item_id", "full_version");
        event.putString("item_name", "showBuyFullDialog() clicked");
        event.putString("item_category", "interaction");
        analytics.logEvent("view_item", event);
        return builder.show();
    }

    /**
     * Opens a share chooser with the app name and store link as plain text; the chooser starts
     * only if some activity can handle the send intent, but the share event is logged either way.
     */
    public static void shareApp(final Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                appContext.getString(R.string.shared_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(
                appContext.getString(R.string.shared_text)).append(" ").append(
                "https://play.google.com/store/apps/details?id=").append(
                "com.example.fallingmoneywallpaperlte").toString());
        final Intent chooser = Intent.createChooser(emailIntent, appContext
                .getString(R.string.sharewith));
        // NEW_TASK is needed because the chooser can be started from a non-activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
        final Bundle event = new Bundle();
        event.putString("content_type", "app_link");
        event.putString("item_id", "com.example.fallingmoneywallpaperlte");
        analytics.logEvent("share", event);
    }

    public static void openStore(final String name, final Context context) {
        openStoreWithFallback(name, null, context);
    }

    /**
     * Opens the store page for name: the market scheme when the store app package is found,
     * otherwise the web address. If no activity handles the intent, it retries with the web
     * address for fallbackName, or for name when no fallback is given, and then logs an analytics
     * event.
     */
    public static void openStoreWithFallback(final String name, final String fallbackName, final Context context) {
        String url = "";
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://" + name;
        } catch (final Exception e) {
            url = "https://play.google.com/store/apps/" + name;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException exception) {
            // Android Market is not Installed on your machine!
            logger.showToastIf("Android Market is not installed", true);
            if (fallbackName != null) {
                url = "https://play.google.com/store/apps/" + fallbackName;
            } else {
                url = "https://play.google.com/store/apps/" + name;
            }
            final Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent2);
        }
        final Bundle event = new Bundle();
        event.putString("item_id", "goGooglePlay");
        event.putString("item_name", name);
        event.putString("item_category", "interaction");
        analytics.logEvent("view_item", event);
    }

    /**
     * Logs the current rating as a bucket and then opens the app's store page, first with the
     * market scheme if the store app is installed and otherwise the web page.
     */
    public static void rateApp() {
        String router =
                "https://play.google.com/store/apps/details?id=com.example.fallingmoneywallpaperlte";

        final Bundle event = new Bundle();
        event.putString("item_id", "rating");
        // Ratings are rounded up into buckets: below 0 gives "none", and e.g. 3.5 gives "4" while
        // exactly 3 gives "3".
        event.putString("item_name", rating < 0 ? "none" : (rating <= 1 ? "1" : (rating <= 2 ? "2" : (rating <= 3 ? "3" : (rating <= 4 ? "4" : "5")))));
        event.putString("item_category", "interaction");
        analytics.logEvent("view_item", event);

        // If the store package is missing, the exception is ignored and the web address set above
        // is used.
        try {
            appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            router = "market://details?id=com.example.fallingmoneywallpaperlte";
        } catch (final Exception e) {
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(router));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            appContext.startActivity(intent);
        } catch (final ActivityNotFoundException exception) {
            // Android Market is not Installed on your machine!
            logger.showToastIf("Android Market is not installed", true);
            // Any failure of the web fallback is ignored, so this method does not throw from its
            // second attempt.
            try {
                router = "https://play.google.com/store/apps/details?id=com.example.fallingmoneywallpaperlte";
                final Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(router));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                appContext.startActivity(intent2);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Tries to open a mail compose screen by its explicit component, addressed with the email
     * string resource; if that throws for any reason, it falls back to a generic send intent with
     * the same address, subject and text.
     */
    public static void writeEmail() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.google.android.gm",
                    "com.google.android.gm.ComposeActivityGmail");
            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{appContext
                            .getString(R.string.email)});
            intent.setData(Uri.parse(appContext
                    .getString(R.string.email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.app_name));
            intent.setType("plain/text");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.emailmessage));
            appContext.startActivity(intent);
        } catch (final Exception e) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{appContext.getString(R.string.email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.emailmessage));
            intent.setType("plain/text");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            appContext.startActivity(intent);
        }
    }

    // -------------------------------------------------------------------------------------
    // Create Message Dialogs
    // -------------------------------------------------------------------------------------
    public static AlertDialog showRateDialog() {
        AlertDialog dialog = null;
        if (logger.getActivity() != null) {
            try {
                rankDialogBuilder = new AlertDialog.Builder(logger.getActivity());
                final LayoutInflater inflater = LayoutInflater.from(logger.getActivity());
                final View dialogView = inflater.inflate(R.layout.rank_app, null);
                if (dialogView == null) {
                    return dialog;
                }
                rankDialogBuilder.setView(dialogView);
                final RatingBar ratingView = (RatingBar) dialogView.findViewById(R.id.ratingBar);
                ratingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                        pendingRating = value;
                        // The threshold 3.9 means 4, 4.5 and 5 stars count as liking the app,
                        // while 3.5 does not.
                        FallingMoneyRenderer.showAfterRateDialog(rankDialogBuilder, pendingRating > 3.9);
                    }
                });
            } catch (final Exception e) {
                logger.showToastIf(e.getMessage(), true);
            }
            // Even when building the view threw, the dialog is still shown with whatever the
            // builder holds.
            rankDialogBuilder.create();
            rankDialog = rankDialogBuilder.show();
            ratingShown = true;
            // Showing the dialog stamps lastUpdateSeconds with the current uptime in seconds.
            lastUpdateSeconds = (SystemClock.uptimeMillis() / 1000) % timeWrapMillis;
            dialog = rankDialog;
        }
        return dialog;
    }

    // -------------------------------------------
    public static void showAfterRateDialog(AlertDialog.Builder builder, boolean likeIt) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(logger.getActivity());
            final View dialogView = inflater.inflate(R.layout.after_rank_app, null);
            if (dialogView != null) {
                builder.setView(dialogView);
                if (likeIt) {
                    final TextView helpTV = (TextView) dialogView.findViewById(R.id.confirmActionTextView);
                    helpTV.setText(appContext.getString(R.string.confirmation_googleplay));
                    builder.setPositiveButton(
                            appContext.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    rating = pendingRating;
                                    LiveWallpaperSettings.putFloatPref(ratedKey, rating);
                                    FallingMoneyRenderer.rateApp();
                                    rankDialog.dismiss();
                                    rankDialog = null;
                                    ratingShown = false;
                                }
                            }
                    );
                } else {
                    final TextView helpTV = (TextView) dialogView.findViewById(R.id.confirmActionTextView);
                    helpTV.setText(appContext.getString(R.string.email_suggestions));
                    builder.setPositiveButton(
                            appContext.getString(R.string.write_email),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    FallingMoneyRenderer.writeEmail();
                                    rating = pendingRating;
                                    LiveWallpaperSettings.putFloatPref(ratedKey, rating);
                                    rankDialog.dismiss();
                                    rankDialog = null;
                                    ratingShown = false;
                                }
                            }
                    );
                }
                // The dialog is shown from rankDialogBuilder, the same builder that showRateDialog
                // passes in as builder.
                rankDialogBuilder.show();
            }
        } catch (Exception e) {
            logger.showToastIf(e.getMessage(), true);
        }
    }

    // -------------------------------------------
    public static void showCountryDialog() {
        if (!fullVersionOwned) {
            return;
        }
        // detect country
        if (!detectCurrency()) {
            return;
        }
        // Don't ask again this currency
        String canceledCurrency = LiveWallpaperSettings.getStringPref(canceledCurrencyKey, "");
        if (canceledCurrency.equals(currency)) {
            return;
        }
        // The loop stops at the first pack named after the currency, whether or not it is
        // featured.
        boolean flagPurchased = false;
        for (final PriceOption pack : packs) {
            if (pack.name.equals(currency)) {
                if (pack.featured) {
                    flagPurchased = true;
                }
                break;
            }
        }
        if (flagPurchased) {
            return;
        }
        if (logger.getActivity() != null) {
            try {
                countryDialogBuilder = new AlertDialog.Builder(logger.getActivity());
                final LayoutInflater inflater = LayoutInflater.from(logger.getActivity());
                final View dialogView = inflater.inflate(R.layout.dialog, null);
                if (dialogView == null) {
                    return;
                }
                countryDialogBuilder.setView(dialogView);
                final TextView aboutUpdateText = (TextView) dialogView.findViewById(R.id.mainTextView);
                StringBuilder sb = new StringBuilder(appContext.getString(R.string.buy_also_country_currency)).append(getStringByName(appContext, currency)).append("?");
                aboutUpdateText.setText(sb.toString());
            } catch (final Exception e) {
                logger.showToastIf(e.getMessage(), true);
            }
            countryDialogBuilder.setPositiveButton(
                    appContext.getString(R.string.buy_word),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            pendingPurchaseSku = currency;
                            startBilling();
                        }
                    });
            countryDialogBuilder.setNegativeButton(
                    appContext.getString(R.string.cancel_word),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Don't ask again this currency
                            LiveWallpaperSettings.putStringPref(canceledCurrencyKey, currency);
                        }
                    });
            AlertDialog alert = countryDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Looks up a string resource by name; getIdentifier returns 0 for an unknown name, and
     * getString then throws Resources.NotFoundException.
     */
    public static String getStringByName(Context context, String name) {
        final Resources resources = context.getResources();
        return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * True when a string resource with that name exists in the app package.
     */
    public static boolean hasStringResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName()) != 0;
    }

    /**
     * Maps the stored country to a currency from pairs of country code and currency name, and
     * returns true only when a match also has a string resource of that name. Countries containing
     * RU, US or EU are excluded first.
     */
    public static boolean detectCurrency() {
        String[] countries = {
                "AE", "aed",
                "AU", "aud",
                "BY", "byn",
                "CA", "cad",
                "CH", "chf",
                "CN", "cny",
                "GB", "gbp",
                "IN", "inr",
                "JP", "jpy",
                "KZ", "kzt",
                "UA", "uah"};
        if (country.contains("RU") ||
                country.contains("US") ||
                country.contains("EU")
                ) {
            return false;
        }
        // Pairs are read two at a time with contains, so the first matching code wins; e.g.
        // country "GB" sets currency to "gbp" if a gbp string exists.
        for (int i = 0; i < countries.length; i += 2) {
            if (country.contains(countries[i])) {
                if (hasStringResource(appContext, countries[i + 1])) {
                    currency = countries[i + 1];
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates the visible billing-related screen after pack or ownership changes; for UNDEFINED
     * nothing is refreshed.
     */
    public static void refreshActivity() {
        switch (activeScreen) {
            case SETTINGS:
                if (FallingMoneyRenderer.settings != null) {
                    ((LiveWallpaperSettings) FallingMoneyRenderer.activity).configurePreferences();
                }
                break;
            case PACKS_SELECTION:
                ((PacksSelectionActivity) FallingMoneyRenderer.activity).refreshPacks();
                break;
        }
    }

    /**
     * Ends a billing session: clears the pending SKU, marks billing idle, disposes the helper and
     * refreshes the screen so it shows the final state.
     */
    public static void resetBilling() {
        pendingPurchaseSku = "";
        billingInProgress = false;
        stopBilling();
        refreshActivity();
    }

    /**
     * Screen types
     */
    public enum ActiveScreen {
        UNDEFINED,
        SETTINGS,
        PACKS_SELECTION
    }
}
