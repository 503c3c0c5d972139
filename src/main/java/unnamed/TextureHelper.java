/*
 * Wraps one GL texture id, where -1 means no texture. Loaders create the texture and bind it with
 * linear filtering and edge clamping. They then fill it from an ETC1 asset or from a decoded
 * bitmap. A bitmap can be scaled by a quality factor and can get mipmaps. Its width-to-height
 * ratio goes into a static field shared by all instances, so the field reflects the most recent
 * bitmap upload. All calls must run on the GL thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * One GL texture, loaded from an ETC1 file in assets or from a bitmap (assets or a file).
 */
public class TextureHelper {
    private static final String TAG = "TextureHelper";

    // Width over height of the last bitmap loaded.
    public static float aspectRatio = 1.0f;

    private int textureId = -1;

    public int getTextureId() {
        return textureId;
    }

    public void clearTexture() {
        // -1 is reset after deleting, so a second call deletes nothing.
        if (textureId != -1) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    /**
     * The new texture stays bound, so the upload that follows goes into it.
     */
    private void bindNewTexture() {
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void loadEtcTexture(Context context, String assetPath) {
        bindNewTexture();
        try (InputStream in = context.getAssets().open(assetPath)) {
            // ETC1 data goes in as RGB 5-6-5 at mip level 0. A failed open leaves an empty texture
            // bound.
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, in);
        } catch (IOException e) {
            Log.w(TAG, "Cannot load ETC1 texture " + assetPath + ": " + e.getMessage());
        }
    }

    public void loadBitmapFromAssets(Context context, String path, float quality, boolean mipmaps) {
        try (InputStream in = context.getAssets().open(path)) {
            upload(BitmapFactory.decodeStream(in), path, quality, mipmaps);
        } catch (IOException e) {
            Log.w(TAG, "Cannot open " + path + ": " + e.getMessage());
        }
    }

    public void loadBitmapFromFile(String path, float quality, boolean mipmaps) {
        upload(BitmapFactory.decodeFile(path), path, quality, mipmaps);
    }

    /**
     * Scales the bitmap by quality (1 keeps its size) and uploads it into a new texture.
     */
    private void upload(Bitmap bitmap, String path, float quality, boolean mipmaps) {
        // If decoding fails, the existing texture and aspectRatio stay as they were.
        if (bitmap == null) {
            Log.w(TAG, "Cannot decode " + path);
            return;
        }
        // The ratio comes from the unscaled bitmap: a 1024×512 image gives 2.0.
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // With quality 0.5 a 1024×512 bitmap becomes 512×256. The max keeps each side at least 1
        // px when the quality is very small.
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * quality)),
                Math.max(1, Math.round(bitmap.getHeight() * quality)), true);
        // The old texture is deleted before a new one is made, so reloading does not stack
        // textures.
        clearTexture();
        bindNewTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, scaled, 0);
        if (mipmaps) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // createScaledBitmap can return the same bitmap when the size is unchanged, so the scaled
        // copy is recycled only when it is a different object.
        if (scaled != bitmap) scaled.recycle();
        bitmap.recycle();
    }
}
