package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {
    /**
     * A readable file path for the picked image: a file Uri's own path, or for a content Uri a
     * copy of its stream in the app's files; null when it can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            return file.canRead() ? file.getPath() : null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        final File copy = new File(context.getFilesDir(), "background_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            Log.w("UriPathResolver", "Cannot read " + uri + ": " + e.getMessage());
            return null;
        }
    }
}
