package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The renderer's logger: every message goes to the log, some also to a toast, and dialogs open on
 * the activity currently shown.
 */
public class DialogHelper {
    private final String tag;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity = null;

    public DialogHelper(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Logs the message; when show is true it is also toasted, on the main thread.
     */
    public void showToastIf(final String message, boolean show) {
        Log.i(tag, String.valueOf(message));
        if (show) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * An AlertDialog builder on the current activity, with the title and message set.
     */
    public AlertDialog.Builder createDialog(String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
    }

    public void showDialog(final String title, final String message) {
        Log.i(tag, title + ": " + message);
        if (activity == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    createDialog(title, message).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
