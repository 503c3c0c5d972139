package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer: subclasses supply initScene, resizeScene and drawScene. The matrices are static,
 * so every instance reads and writes the same ones.
 */
public abstract class RenderScene implements GLSurfaceView.Renderer {

    public static Context appContext;

    // Matrices
    static float[] cameraMatrix = new float[16], viewMatrix = new float[16], projectionMatrix = new float[16], vpMatrix = new float[16],
        orthoMvpMatrix = new float[16], tempMatrix = new float[16];

    // Ratio of the shorter surface side to the longer one.
    float aspectRatio;

    // Camera vectors (position / target)
    public static float[] eyePosition = {0, 0, -1};
    public static float[] targetPosition = {0, 0, 0};

    float[] homogeneousOrigin = {0, 0, 0, 1};

    // Frustum settings
    final float frustumLeft = -1f, frustumRight = 1f, frustumTop = 1f, frustumFar = 100f;

    public void onDrawFrame(GL10 gl)
    {
        // Only depth is cleared, so colour from the previous frame stays unless drawScene paints
        // over it.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        drawScene(gl, 0);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);

        // Shorter side divided by the longer side (never larger than 1)
        aspectRatio = (width > height) ? (float)height / width : (float)width / height;

        // The longer side spans [-1, 1]; the shorter one is scaled by the aspect ratio.
        float right = frustumRight, top = frustumTop;

        // Example: a 1080x1920 portrait surface gives right = 0.5625 and top = 1.
        if (width < height) { right *= (float) width / height; }
        else { top *= (float) height / width; }

        // Orthographic projection
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        // projectionMatrix is reused for the perspective frustum below, so the orthographic
        // product must be taken first.
        Matrix.orthoM(projectionMatrix, 0, -right, right, -top, top, -1, 100);
        Matrix.multiplyMM(orthoMvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        // Math.max(1, frustumLeft) resolves to 1 here, giving a near plane of 1, because frustumM
        // needs a positive near plane.
        Matrix.frustumM(projectionMatrix, 0, -right, right, -top, top, Math.max(1, frustumLeft), frustumFar);
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, cameraMatrix, 0);

        resizeScene(gl, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // projectionMatrix is still all zeros before the first onSurfaceChanged, so vpMatrix only
        // becomes usable after the resize.
        updateCamera();
        initScene(gl);
    }

    /**
     * Call after changing eyePosition or targetPosition. This reuses whatever projectionMatrix
     * currently holds.
     */
    public static void updateCamera()
    {
        // Update the view matrix and re-calculate the view-projection matrix.
        Matrix.setLookAtM(cameraMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], targetPosition[0], targetPosition[1],
            targetPosition[2], 0, 1, 0);
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, cameraMatrix, 0);
    }

    // Implemented by sub-classes
    abstract void initScene(GL10 gl);
    abstract void resizeScene(GL10 gl, int width, int height);
    abstract void drawScene(GL10 gl, int pass);
}
