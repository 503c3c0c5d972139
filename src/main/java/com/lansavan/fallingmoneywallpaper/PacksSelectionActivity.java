/*
 * Fills the packs screen from FallingMoneyRenderer.packs and rebuilds it on every resume, so
 * purchases made elsewhere show up. A featured pack gets a check box that stores whether it is
 * enabled and makes the renderer rebuild its layers. Any other pack shows its price. Tapping it
 * either opens the full-version dialog or records the pack as the pending purchase and starts
 * billing. On resume the activity also registers itself with the renderer so that dialogs and
 * billing open on it.
 */
package com.lansavan.fallingmoneywallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavan.fallingmoneywallpaperlte.R;

import unnamed.FallingMoneyRenderer;
import unnamed.PriceOption;

/**
 * Lists the bill packs: an owned pack has a check box for whether its bills fall; a pack not
 * owned shows its price and is bought with a tap.
 */
public class PacksSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packs_selection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static fields point the renderer's dialogs, billing and logger at this activity
        // while it is in front.
        FallingMoneyRenderer.activity = this;
        FallingMoneyRenderer.activeScreen = FallingMoneyRenderer.ActiveScreen.PACKS_SELECTION;
        FallingMoneyRenderer.logger.setActivity(this);
        refreshPacks();
    }

    public void refreshPacks() {
        final LinearLayout list = (LinearLayout) findViewById(R.id.packsList);
        // The list is emptied first because refreshPacks runs on every resume and would otherwise
        // repeat the rows.
        list.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (final PriceOption pack : FallingMoneyRenderer.packs) {
            // Passing false takes the layout params from the list without attaching the row yet;
            // addView attaches it.
            final View item = inflater.inflate(R.layout.pack_item, list, false);
            ((TextView) item.findViewById(R.id.packName)).setText(pack.name.toUpperCase());
            final CheckBox check = (CheckBox) item.findViewById(R.id.packCheck);
            final TextView price = (TextView) item.findViewById(R.id.packPrice);
            if (pack.featured) {
                price.setVisibility(View.GONE);
                check.setChecked(pack.purchased);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // The preference is keyed by the pack name. The layers are rebuilt and a
                        // reload is flagged so the next frame uses the new set of bills.
                        pack.purchased = checked;
                        LiveWallpaperSettings.putBooleanPref(pack.name, checked);
                        FallingMoneyRenderer.rebuildLayers();
                        FallingMoneyRenderer.needsReload = true;
                    }
                });
            } else {
                check.setVisibility(View.GONE);
                // The price "full" marks a pack that needs the full version, so a localized label
                // replaces it.
                price.setText(pack.price.equals("full") ? getString(R.string.full_required) : pack.price);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pack.price.equals("full")) {
                            FallingMoneyRenderer.showBuyFullDialog();
                        } else {
                            // The SKU is recorded before billing starts.
                            FallingMoneyRenderer.pendingPurchaseSku = pack.name;
                            FallingMoneyRenderer.startBilling();
                        }
                    }
                });
            }
            list.addView(item);
        }
    }
}
