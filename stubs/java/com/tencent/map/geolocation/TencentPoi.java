/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by any registry):
 * a point of interest near a location fix.
 */
package com.tencent.map.geolocation;

/**
 * A point of interest.
 */
public interface TencentPoi {
}
