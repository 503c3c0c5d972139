package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.lansavan.fallingmoneywallpaper.LiveWallpaperSettings;
import com.lansavan.fallingmoneywallpaper.OpenGLES2WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import geoip.CountryLookupServer;

/**
 * The wallpaper as the host runs it: the service, its engine, and the GL thread's part played on
 * the engine's own renderer.
 */
class Wallpaper {
    static final int WIDTH = 1080, HEIGHT = 1920;
    static CountryLookupServer countryServer = null;

    final OpenGLES2WallpaperService service = Robolectric.setupService(OpenGLES2WallpaperService.class);
    final WallpaperService.Engine engine = service.onCreateEngine();
    FallingMoneyRenderer renderer;

    Wallpaper() {
        // A fresh start: nothing of an earlier test's screens.
        FallingMoneyRenderer.activity = null;
        FallingMoneyRenderer.settings = null;
        FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.UNDEFINED;
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine.onCreate(null);
        renderer = ((OpenGLES2WallpaperService.GLEngine) engine).getRenderer();
        engine.onVisibilityChanged(true);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /** Frames every 33 ms while the clock moves on by the given time. */
    Wallpaper run(long millis) {
        for (long t = 0; t < millis; t += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            renderer.onDrawFrame(null);
        }
        return this;
    }

    void touch(int action, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
    }

    /** A swipe across most of the screen's width between two frames. */
    Wallpaper swipe() {
        float width = FallingMoneyRenderer.screenWidth;
        touch(MotionEvent.ACTION_DOWN, width * 0.1f);
        for (int i = 2; i <= 9; i++) touch(MotionEvent.ACTION_MOVE, width * i / 10f);
        touch(MotionEvent.ACTION_UP, width * 0.9f);
        return this;
    }

    /** The wallpaper's settings store, as the app opens it; write to it before the wallpaper starts. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    static String key(int resource) {
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    /** How many bills are in the given state. */
    static int count(int state) {
        int n = 0;
        for (ParticleSpawner layer : FallingMoneyRenderer.layers)
            for (FallingBill bill : layer.particles) if (bill.state == state) n++;
        return n;
    }

    static String counts() {
        return "waiting " + count(ParticleState.WAITING) + ", falling " + (count(ParticleState.FADING_IN) + count(ParticleState.FALLING))
                + ", landed " + (count(ParticleState.LANDED) + count(ParticleState.FADING_OUT)) + ", rising " + count(ParticleState.RISING);
    }

    /** Points the country lookup at a stand-in that knows 127.0.0.1 as the given country. */
    static void countryLookup(Map<String, String> table) throws Exception {
        if (countryServer != null) countryServer.stop();
        countryServer = new CountryLookupServer(table);
        countryServer.useAsProxy();
    }

    /** Opens the settings screen and lets its billing refresh run. */
    static ActivityController<LiveWallpaperSettings> openSettings() throws Exception {
        if (countryServer == null) countryLookup(Map.of());
        ActivityController<LiveWallpaperSettings> settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        settle();
        return settings;
    }

    /** Waits for the settings' refresh thread, then runs what it and billing posted. */
    static void settle() throws InterruptedException {
        if (LiveWallpaperSettings.refreshThread != null) LiveWallpaperSettings.refreshThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
