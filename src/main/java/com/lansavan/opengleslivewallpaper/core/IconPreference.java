/*
 * A plain Preference that always shows the link icon.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.Preference;

import com.lansavan.fallingmoneywallpaperlte.R;

/**
 * A link entry with an icon.
 */
public class IconPreference extends Preference {
    public IconPreference(Context context) {
        super(context);
        setIcon(R.drawable.link_icon);
    }
}
