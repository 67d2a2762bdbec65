// Stand-in for the AMap maps SDK's BitmapDescriptor: a marker icon (nothing is drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
