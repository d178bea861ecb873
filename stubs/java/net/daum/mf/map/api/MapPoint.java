// Stand-in for the Daum map SDK's MapPoint (no registry serves the SDK): a latitude/longitude point.
package net.daum.mf.map.api;

/**
 * Built only by mapPointWithGeoCoord; getMapPointGeoCoord returns a new GeoCoordinate on each
 * call.
 */
public class MapPoint {

    public static class GeoCoordinate {
        public double latitude;
        public double longitude;

        public GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final double latitude;
    private final double longitude;

    private MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        return new GeoCoordinate(latitude, longitude);
    }
}
