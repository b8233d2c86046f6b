/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by any registry):
 * one location fix with its address.
 */
package com.tencent.map.geolocation;

import android.os.Bundle;

import java.util.List;

/**
 * A location fix: position, motion, address and the points of interest around it.
 */
public interface TencentLocation {
    /** Points of interest around the fix. */
    List<TencentPoi> getPoiList();

    /** The source of the fix (gps, network). */
    String getProvider();

    /** Latitude in degrees. */
    double getLatitude();

    /** Longitude in degrees. */
    double getLongitude();

    /** Altitude in meters. */
    double getAltitude();

    /** Accuracy in meters. */
    float getAccuracy();

    /** Name of the place. */
    String getName();

    /** Full address. */
    String getAddress();

    /** Country. */
    String getNation();

    /** Province. */
    String getProvince();

    /** City. */
    String getCity();

    /** City code. */
    String getCityCode();

    /** District. */
    String getDistrict();

    /** Town. */
    String getTown();

    /** Village. */
    String getVillage();

    /** Street. */
    String getStreet();

    /** Street number. */
    String getStreetNo();

    /** Area statistics code. */
    Integer getAreaStat();

    /** Bearing in degrees. */
    float getBearing();

    /** Speed in meters per second. */
    float getSpeed();

    /** UTC time of the fix, in milliseconds. */
    long getTime();

    /** Time of the fix since boot, in milliseconds. */
    long getElapsedRealtime();

    /** Signal strength of the fix's source. */
    int getRssi();

    /** Heading of the device in degrees. */
    double getDirection();

    /** Extra values. */
    Bundle getExtra();
}
