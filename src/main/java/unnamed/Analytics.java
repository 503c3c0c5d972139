package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * A plain local event log: each event goes to logcat; nothing is sent anywhere.
 */
public class Analytics {
    private static Analytics instance = null;

    public static Analytics getInstance(Context context) {
        if (instance == null) instance = new Analytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        for (String key : params.keySet()) sb.append(' ').append(key).append('=').append(params.get(key));
        Log.i("Analytics", sb.toString());
    }
}
