/*
 * Looks up the fragment's two map views, a MyMapView and a MyMapGoogleView, under a given root and
 * stores them on the MapFragment. unbind, allowed once, nulls both fields. No listeners are
 * attached, so no views are held here.
 */
package com.norvelio.citytag.fargment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvelio.citytag.R;
import com.norvelio.citytag.weiget.MyMapGoogleView;
import com.norvelio.citytag.weiget.MyMapView;

public class MapFragment_ViewBinding implements Unbinder {
    private MapFragment target;

    public MapFragment_ViewBinding(MapFragment target, View source) {
        this.target = target;

        target.GDmap = Utils.findRequiredViewAsType(source, R.id.map, "field 'GDmap'", MyMapView.class);
        target.mapGoogle = Utils.findRequiredViewAsType(source, R.id.mapGoogle, "field 'mapGoogle'", MyMapGoogleView.class);
    }

    @Override
    public void unbind() {
        MapFragment target = this.target;
        // A second unbind throws because the first set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.GDmap = null;
        target.mapGoogle = null;
    }
}
