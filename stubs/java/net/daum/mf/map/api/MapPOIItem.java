// Stand-in for the Daum map SDK's MapPOIItem (no registry serves the SDK): a marker. It keeps its name, tag,
// point and user object; the image settings are accepted and not drawn.
package net.daum.mf.map.api;

import android.graphics.Bitmap;

public class MapPOIItem {

    public enum MarkerType {
        CustomImage
    }

    public enum CalloutBalloonButtonType {
    }

    private String itemName;
    private int tag;
    private MapPoint mapPoint;
    private Object userObject;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void setMarkerType(MarkerType markerType) {
    }

    public void setCustomImageAutoscale(boolean autoscale) {
    }

    public void setCustomImageAnchor(float x, float y) {
    }

    public void setCustomImageBitmap(Bitmap bitmap) {
    }
}
