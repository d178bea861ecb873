// Stand-in for the Daum map SDK's CalloutBalloonAdapter (no registry serves the SDK): supplies balloon views.
package net.daum.mf.map.api;

import android.view.View;

public interface CalloutBalloonAdapter {

    View getCalloutBalloon(MapPOIItem poiItem);

    View getPressedCalloutBalloon(MapPOIItem poiItem);
}
