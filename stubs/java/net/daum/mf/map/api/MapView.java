// Stand-in for the Daum map SDK's MapView (no registry serves the SDK; the real one is a native renderer).
// A plain View that draws only its background and keeps the map's state: centre, zoom level (a smaller
// level is closer in), map type, tracking mode, POI items and the selected item. Listeners:
// - onMapViewInitialized: posted to the main thread when the MapViewEventListener is set;
// - onMapViewCenterPointMoved / onMapViewZoomLevelChanged: when the centre or zoom level changes;
// - onPOIItemSelected / onCalloutBalloonOfPOIItemTouched: when a test or host calls tapPOIItem /
//   tapCalloutBalloon (selectPOIItem alone, as the app calls it, only selects and asks the balloon adapter).
// There is no API key check, so no authentication result is reported.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MapView extends android.view.View {

    public enum MapType {
        Standard,
        Hybrid
    }

    public enum CurrentLocationTrackingMode {
        TrackingModeOff,
        TrackingModeOnWithHeading
    }

    public interface OpenAPIKeyAuthenticationResultListener {
        void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);

        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
    }

    private MapViewEventListener mapViewEventListener;
    private POIItemEventListener poiItemEventListener;
    private CalloutBalloonAdapter calloutBalloonAdapter;

    private MapType mapType = MapType.Standard;
    private CurrentLocationTrackingMode trackingMode = CurrentLocationTrackingMode.TrackingModeOff;
    private MapPoint mapCenterPoint = MapPoint.mapPointWithGeoCoord(0, 0);
    private int zoomLevel = 4;
    private final List<MapPOIItem> poiItems = new ArrayList<>();
    private MapPOIItem selectedPOIItem;
    private android.view.View calloutBalloon;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public void setOpenAPIKeyAuthenticationResultListener(OpenAPIKeyAuthenticationResultListener listener) {
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        mapViewEventListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mapViewEventListener != null) {
                    mapViewEventListener.onMapViewInitialized(MapView.this);
                }
            }
        });
    }

    public void setPOIItemEventListener(POIItemEventListener listener) {
        poiItemEventListener = listener;
    }

    public void setCalloutBalloonAdapter(CalloutBalloonAdapter adapter) {
        calloutBalloonAdapter = adapter;
    }

    public CurrentLocationTrackingMode getCurrentLocationTrackingMode() {
        return trackingMode;
    }

    public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode) {
        trackingMode = mode;
    }

    public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
        mapCenterPoint = mapPoint;
        if (mapViewEventListener != null) {
            mapViewEventListener.onMapViewCenterPointMoved(this, mapPoint);
        }
        setZoomLevel(zoomLevel);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void zoomIn(boolean animated) {
        setZoomLevel(zoomLevel - 1);
    }

    public void zoomOut(boolean animated) {
        setZoomLevel(zoomLevel + 1);
    }

    private void setZoomLevel(int level) {
        if (level != zoomLevel) {
            zoomLevel = level;
            if (mapViewEventListener != null) {
                mapViewEventListener.onMapViewZoomLevelChanged(this, level);
            }
        }
    }

    public void addPOIItem(MapPOIItem poiItem) {
        poiItems.add(poiItem);
    }

    public void removeAllPOIItems() {
        poiItems.clear();
        selectedPOIItem = null;
        calloutBalloon = null;
    }

    public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
        selectedPOIItem = poiItem;
        calloutBalloon = calloutBalloonAdapter == null ? null : calloutBalloonAdapter.getCalloutBalloon(poiItem);
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    /** Host/test trigger: a tap on the marker, which selects it and tells the POIItemEventListener. */
    public void tapPOIItem(MapPOIItem poiItem) {
        selectPOIItem(poiItem, true);
        if (poiItemEventListener != null) {
            poiItemEventListener.onPOIItemSelected(this, poiItem);
        }
    }

    /** Host/test trigger: a tap on the marker's callout balloon. */
    public void tapCalloutBalloon(MapPOIItem poiItem) {
        if (poiItemEventListener != null) {
            poiItemEventListener.onCalloutBalloonOfPOIItemTouched(this, poiItem);
        }
    }

    /** For tests and hosts: the state the map keeps. */
    public MapPoint getMapCenterPoint() {
        return mapCenterPoint;
    }

    public MapType getMapType() {
        return mapType;
    }

    public MapPOIItem getSelectedPOIItem() {
        return selectedPOIItem;
    }

    /** The view the CalloutBalloonAdapter gave for the selected item (null without an adapter). */
    public android.view.View getShownCalloutBalloon() {
        return calloutBalloon;
    }
}
