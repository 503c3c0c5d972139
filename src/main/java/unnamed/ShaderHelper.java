/*
 * Compiles a vertex and a fragment shader from GLSL assets and links them into a program. The
 * static context must be set before use, and the calls must run on a thread with a current GL
 * context. Failures are logged and never thrown, so the caller always gets back an id.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds GL programs from GLSL sources kept in assets.
 */
public class ShaderHelper {
    private static final String TAG = "ShaderHelper";
    public static Context context;

    /**
     * Returns the linked program id; compile and link errors are logged.
     */
    public static int createProgram(String vertexAsset, String fragmentAsset) {
        int program = GLES20.glCreateProgram();
        // compileShader returns the shader id even when compiling failed, so the link step reports
        // that failure again.
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexAsset));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentAsset));
        GLES20.glLinkProgram(program);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The program id is returned even when linking fails, so callers get no error value.
        if (status[0] == 0) {
            Log.e(TAG, "Linking " + vertexAsset + " and " + fragmentAsset + " failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compileShader(int type, String asset) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, readAsset(asset));
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Compiling " + asset + " failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * An unreadable asset yields an empty source, and the compile step then logs that failure.
     */
    private static String readAsset(String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + asset, e);
            return "";
        }
    }
}
