/*
 * Tests the wallpaper's behaviour end to end in Robolectric through the Wallpaper harness. Each
 * test builds a fresh Wallpaper, which resets the renderer's static screen state and starts the
 * engine and renderer. It then advances the clock in 33 ms frames and checks bill states with
 * Wallpaper.count or the renderer's static fields. Any setting is written to the preferences
 * before that Wallpaper is built, since the harness wants it there before the wallpaper starts.
 * Touches and accelerometer readings enter through the engine and the shadow sensor manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;
import com.lansavan.fallingmoneywallpaper.OpenGLES2WallpaperService;
import com.lansavan.fallingmoneywallpaperlte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void startLoadsShadersBackgroundAndPacks() {
        // run(100) draws four frames (at t = 0, 33, 66 and 99) and moves the clock 132 ms, which
        // is enough for shaders, background and textures to be ready.
        new Wallpaper().run(100);
        assertTrue(FallingMoneyRenderer.shadersReady && FallingMoneyRenderer.backgroundReady);
        assertTrue(FallingMoneyRenderer.backgroundProgram > 0 && FallingMoneyRenderer.particleProgram > 0);
        assertTrue(FallingMoneyRenderer.background.texture.getTextureId() > 0);
        // Three packs are known, but only the owned ones get a layer, so the counts differ.
        assertEquals(3, FallingMoneyRenderer.packs.size());
        // Only the free pack is owned in the lite version: one layer, its texture loaded.
        assertEquals(1, FallingMoneyRenderer.layers.size());
        assertEquals("usd", FallingMoneyRenderer.layers.get(0).packName);
        assertTrue(FallingMoneyRenderer.layers.get(0).textureLoader.getTextureId() > 0);
        // A layer may load its texture before its bills are made; they get it when made.
        ParticleSpawner layer = new ParticleSpawner();
        layer.configure(FallingMoneyRenderer.appContext, "usd");
        layer.loadTextures(FallingMoneyRenderer.appContext);
        layer.createParticles(2);
        assertEquals(layer.textureLoader.getTextureId(), layer.particles.get(1).textureId);
    }

    @Test
    public void billsWaitFadeInFallLandAndPileUpToTheAmount() {
        Wallpaper wallpaper = new Wallpaper();
        // Before any frame is drawn, all 40 bills of the single layer are waiting.
        assertEquals(40, Wallpaper.count(ParticleState.WAITING));
        wallpaper.run(1000);
        assertTrue(Wallpaper.count(ParticleState.FADING_IN) + Wallpaper.count(ParticleState.FALLING) > 0);
        // After 13 s in all, every bill has landed, and the renderer's active count matches the
        // landed count.
        wallpaper.run(12000);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
        assertEquals(40, FallingMoneyRenderer.activeParticleCount);
        // Five more seconds change nothing: without continuous mode or an interval, landed bills
        // stay put.
        wallpaper.run(5000);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
    }

    @Test
    public void swipeMakesLandedBillsRiseButATapDoesNot() {
        // 13000 ms is 394 frames of 33 ms, by which time all 40 bills have landed.
        Wallpaper wallpaper = new Wallpaper().run(13000);
        // Down and up at the same x carry no movement, so this counts as a tap, not a swipe.
        wallpaper.touch(MotionEvent.ACTION_DOWN, FallingMoneyRenderer.screenWidth * 0.8f);
        wallpaper.touch(MotionEvent.ACTION_UP, FallingMoneyRenderer.screenWidth * 0.8f);
        wallpaper.run(100);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
        wallpaper.swipe().run(100);
        // A swipe sends every landed bill rising and clears the active count.
        assertEquals(40, Wallpaper.count(ParticleState.RISING));
        assertEquals(0, FallingMoneyRenderer.activeParticleCount);
    }

    @Test
    public void swipeDoesNothingWithTouchingOff() {
        // Written before the Wallpaper is built so the engine reads touching as off when it
        // starts.
        Wallpaper.prefs().edit().putBoolean(Wallpaper.key(R.string.prefTouching), false).commit();
        Wallpaper wallpaper = new Wallpaper().run(13000);
        wallpaper.swipe().run(100);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
    }

    @Test
    public void shakeMakesLandedBillsRiseOnlyWithShakingOn() {
        Wallpaper wallpaper = new Wallpaper().run(13000);
        // A 1.5 g reading leaves the bills landed while 3 g raises them, so the renderer's shake
        // threshold lies between the two.
        shake(1.5f);
        wallpaper.run(100);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
        shake(3f);
        wallpaper.run(100);
        assertEquals(40, Wallpaper.count(ParticleState.RISING));

        // The setting takes effect only in a newly built Wallpaper, so one is built after the
        // write.
        Wallpaper.prefs().edit().putBoolean(Wallpaper.key(R.string.prefShaking), false).commit();
        wallpaper = new Wallpaper().run(13000);
        shake(3f);
        wallpaper.run(100);
        assertEquals(40, Wallpaper.count(ParticleState.LANDED));
    }

    /**
     * Sends a single accelerometer reading to every registered listener, with g times Earth's
     * gravity on the y axis; for example, 3 g gives about 29.4 m/s².
     */
    private static void shake(float g) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, g * SensorManager.GRAVITY_EARTH, 0f}).build());
    }

    @Test
    public void offsetsChangedMovesTheScene() {
        Wallpaper wallpaper = new Wallpaper();
        // The scene starts centred at an x offset of 0.5.
        assertEquals(0.5f, OpenGLES2WallpaperService.xOffset, 0f);
        // Arguments are x offset, y offset, x step, y step, x pixels and y pixels; only the x
        // offset is checked, and it is kept on the service class.
        wallpaper.engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -270, 0);
        assertEquals(0.25f, OpenGLES2WallpaperService.xOffset, 0f);
    }

    @Test
    public void continuousModeLetsLandedBillsFadeOutAndFallAgain() {
        Wallpaper.prefs().edit().putBoolean(Wallpaper.key(R.string.prefContinuous), true).commit();
        Wallpaper wallpaper = new Wallpaper();
        FallingBill first = null;
        // Polls in 100 ms steps until the first layer has a bill fading out, which only continuous
        // mode brings about.
        while (first == null) {
            wallpaper.run(100);
            for (FallingBill bill : FallingMoneyRenderer.layers.get(0).particles)
                if (bill.state == ParticleState.FADING_OUT) first = bill;
        }
        // 1.5 s after it starts fading out, that same bill has started over: waiting, fading in or
        // falling.
        wallpaper.run(1500);
        assertTrue(first.state == ParticleState.WAITING || first.state == ParticleState.FADING_IN || first.state == ParticleState.FALLING);
    }

    @Test
    public void anIntervalFlushesLandedBillsAfterIt() {
        // The interval is stored as a string in milliseconds; with 12000, bills have landed and
        // none rise at 11 s, but some rise by 13 s.
        Wallpaper.prefs().edit().putString(Wallpaper.key(R.string.prefInterval), "12000").commit();
        Wallpaper wallpaper = new Wallpaper().run(11000);
        assertTrue(Wallpaper.count(ParticleState.LANDED) > 0);
        assertEquals(0, Wallpaper.count(ParticleState.RISING));
        wallpaper.run(2000);
        assertTrue(Wallpaper.count(ParticleState.RISING) > 0);
    }

    @Test
    public void doubleTapOpensTheSettingsOnlyWithQuickSettingsOn() {
        doubleTap(new Wallpaper());
        // getNextStartedActivity takes the intent off the queue, so the check after the second
        // double tap sees only what that tap started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveWallpaperSettings.class.getName(), started.getComponent().getClassName());

        Wallpaper.prefs().edit().putBoolean(Wallpaper.key(R.string.prefQuickSettings), false).commit();
        doubleTap(new Wallpaper());
        // With quick settings off, the double tap starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void doubleTap(Wallpaper wallpaper) {
        for (int tap = 0; tap < 2; tap++) {
            wallpaper.touch(MotionEvent.ACTION_DOWN, 100);
            wallpaper.touch(MotionEvent.ACTION_UP, 100);
            // Moves the clock 100 ms after each tap and runs posted work, so the two taps are 100
            // ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
