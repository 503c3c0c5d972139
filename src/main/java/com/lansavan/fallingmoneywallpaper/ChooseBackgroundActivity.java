/*
 * Lists one image per built-in background, read from the numbered assets, and a tap makes that
 * background the wallpaper's. Choosing one writes the index into the renderer's shared static
 * state and stores it as a preference. It also clears any custom background path and flags a
 * shader reload. The activity then closes.
 */
package com.lansavan.fallingmoneywallpaper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansavan.fallingmoneywallpaperlte.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FallingMoneyRenderer;

/**
 * Shows the built-in backgrounds; picking one makes it the wallpaper's background.
 */
public class ChooseBackgroundActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_background);
        final LinearLayout list = (LinearLayout) findViewById(R.id.backgroundsList);
        // Asset names count from 1 while the index counts from 0: index 0 loads background1.jpg.
        for (int i = 0; i < FallingMoneyRenderer.backgroundCount; i++) {
            // The listener needs a final copy of the loop index.
            final int index = i;
            final ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            try (InputStream in = getAssets().open("textures/background/background" + (i + 1) + ".jpg")) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                Log.w("ChooseBackground", "Cannot show background " + (i + 1), e);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            list.addView(image);
        }
    }

    void choose(int index) {
        // The index is stored as a string preference. Clearing the custom path makes the built-in
        // image the one in use, and the reload flag has the renderer rebuild its programs on its
        // next frame.
        FallingMoneyRenderer.backgroundIndex = index;
        LiveWallpaperSettings.putStringPref(FallingMoneyRenderer.backgroundImageKey, String.valueOf(index));
        FallingMoneyRenderer.backgroundPath = "";
        FallingMoneyRenderer.needsShaderReload = true;
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Choose background");
        bundle.putString("item_id", "background" + (index + 1));
        FallingMoneyRenderer.analytics.logEvent("select_content", bundle);
        finish();
    }
}
