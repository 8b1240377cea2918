package com.norvelio.citytag.weiget;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/**
 * The AMap map of fragment_map (id map).
 */
public class MyMapView extends MapView {

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
