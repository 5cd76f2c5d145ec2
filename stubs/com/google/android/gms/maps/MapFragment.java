/*
 * Stand-in for the Google Maps Android API (no registry serves it): only the members that
 * LocationHelper calls. It draws no map; it keeps what it is given so that it can be read back.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows a plain placeholder where the map would be. */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        placeholder.setTextColor(Color.BLACK);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Газрын зураг");
        return placeholder;
    }
}
