// Stand-in for the Daum map SDK's MapLayout (no registry serves the SDK): a layout holding one MapView.
package net.daum.mf.map.api;

import android.app.Activity;
import android.widget.FrameLayout;

public class MapLayout extends FrameLayout {

    private final MapView mapView;

    public MapLayout(Activity activity) {
        super(activity);
        mapView = new MapView(activity);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MapView getMapView() {
        return mapView;
    }
}
