/*
 * Keeps the map objects of one drawn route, a polyline, start and end markers and a camera update,
 * so they can be removed together; a non-null camera marks the route as present.
 */
package org.zennodor.android.holder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapRouteHolder {

    private Polyline polyline;
    private Marker start, end;
    private CameraUpdate camera;

    public void setCamera(CameraUpdate camera) {
        this.camera = camera;
    }

    public void setEnd(Marker end) {
        this.end = end;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public void setStart(Marker start) {
        this.start = start;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public Marker getStart() {
        return start;
    }

    public Marker getEnd() {
        return end;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public boolean isExists() {
        return camera != null;
    }

    /**
     * Expects polyline and end to be set whenever camera is, while start may be absent. The
     * references stay set afterward, so isExists still reports true.
     */
    public void clear() {
        if (isExists()) {
            polyline.remove();
            end.remove();
            if (start != null) {
                start.remove();
            }
        }
    }

}
