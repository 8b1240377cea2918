package com.norvelio.citytag.weiget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The Google map of fragment_map (id mapGoogle).
 */
public class MyMapGoogleView extends MapView {

    public MyMapGoogleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
