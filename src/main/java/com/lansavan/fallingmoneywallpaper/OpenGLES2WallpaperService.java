/*
 * Runs the live wallpaper: each engine drives a FallingMoneyRenderer through a GLSurfaceView that
 * draws on the engine's own surface. While the wallpaper is visible, a main-thread tick decides
 * between continuous drawing and one frame per interval. Scroll offset, touch position, swipes and
 * shakes go into public static fields that the renderer reads. These fields are shared by every
 * engine, so each engine asks for a program reload when it becomes visible.
 */
package com.lansavan.fallingmoneywallpaper;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import unnamed.FallingMoneyRenderer;

/**
 * The live wallpaper: each engine draws a FallingMoneyRenderer on a GLSurfaceView that lives on
 * the engine's surface, and hands it the scroll position, swipes and shakes.
 */
public class OpenGLES2WallpaperService extends WallpaperService {

    // Home-screen scroll position, 0 to 1.
    public static float xOffset = 0.5f;
    // The touch's x as a fraction of the screen width, now and at the renderer's last frame.
    public static float touchOffset = 0.5f, lastTouchOffset = 0.5f;
    // Moving the touch further than this between two frames is a swipe.
    public static float touchThreshold = 0.05f;
    public static boolean shakeDetected = false;
    // The renderer's programs may belong to another GL context: the next frame reloads them.
    public static boolean programResetRequested = false;

    // Acceleration, in g, that counts as a shake.
    static final float SHAKE_THRESHOLD = 2.2f;

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine implements SensorEventListener {
        private WallpaperGLSurfaceView glSurfaceView;
        private FallingMoneyRenderer renderer;
        private GestureDetector gestureDetector;
        /**
         * Ticks run on the main thread, whichever thread posts them.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean visible = false;

        // Asks for a frame every FallingMoneyRenderer.frameIntervalMillis; 0 draws continuously.
        private final Runnable frameTick = new Runnable() {
            @Override
            public void run() {
                // Clears any pending tick first, so a call from onVisibilityChanged cannot leave
                // two tick chains running.
                handler.removeCallbacks(this);
                if (!visible) return;
                if (FallingMoneyRenderer.frameIntervalMillis <= 0) {
                    // In continuous mode the tick only checks again once a second, so a change of
                    // frameIntervalMillis takes effect within about a second.
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    handler.postDelayed(this, 1000);
                } else {
                    // With an interval of 33 ms this asks for a frame about 30 times a second.
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    glSurfaceView.requestRender();
                    handler.postDelayed(this, FallingMoneyRenderer.frameIntervalMillis);
                }
            }
        };

        /**
         * GLSurfaceView normally draws into its own window. Returning the engine's holder from
         * getHolder makes it draw on the wallpaper surface instead.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * The view is never attached to a window, so its detach callback is called here to end
             * its GL thread.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        public FallingMoneyRenderer getRenderer() {
            return renderer;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            glSurfaceView = new WallpaperGLSurfaceView(OpenGLES2WallpaperService.this);
            // GLSurfaceView needs the client version before setRenderer, which starts the GL
            // thread.
            glSurfaceView.setEGLContextClientVersion(2);
            renderer = new FallingMoneyRenderer(OpenGLES2WallpaperService.this);
            glSurfaceView.setRenderer(renderer);
            gestureDetector = new GestureDetector(OpenGLES2WallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Returning false leaves the double tap unhandled when the quick-settings
                    // option is off.
                    if (!FallingMoneyRenderer.quickSettingsSetting) return false;
                    Intent intent = new Intent(OpenGLES2WallpaperService.this, LiveWallpaperSettings.class);
                    // The activity is started from a service context, which has no task of its
                    // own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (visible) {
                // Another engine may have drawn with its own context since this one last did.
                programResetRequested = true;
                glSurfaceView.onResume();
                Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Devices without an accelerometer just get no shake detection.
                if (accelerometer != null) sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                // Runs a tick straight away, which restarts the frame chain.
                frameTick.run();
            } else {
                sensors.unregisterListener(this);
                handler.removeCallbacks(frameTick);
                // Ticks stop before the GL thread pauses, so no render requests arrive while it is
                // paused.
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            OpenGLES2WallpaperService.xOffset = xOffset;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The position becomes a fraction of the screen width, e.g. 540 px on a 1080 px screen
            // gives 0.5.
            float x = event.getX() / FallingMoneyRenderer.screenWidth;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A new touch starts where it lands, so a tap moves nothing.
                lastTouchOffset = x;
                touchOffset = x;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                touchOffset = x;
            }
            gestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // A device at rest reads about 1 g. A shake needs more than 2.2 g, about 21.6 m/s².
            // The flag is only set here.
            if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > SHAKE_THRESHOLD) shakeDetected = true;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onDestroy() {
            // Clearing visible stops any tick that is already queued from reposting itself.
            visible = false;
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            handler.removeCallbacks(frameTick);
            glSurfaceView.onDestroy();
            super.onDestroy();
        }
    }
}
