/*
 * Database record of one bound tag, saved through BaseLitepal, with plain fields and accessors. It
 * holds the tag's Bluetooth address, name and serial, the unque and binding values, the user's tag
 * name and contact, an eq reading with its date, the last known position with place name and time,
 * and two flags.
 */
package com.norvelio.citytag.db;

import com.norvelio.citytag.base.BaseLitepal;

/**
 * A bound tag as kept in the local database (one row per tag, keyed by devAddress in the
 * callers' updates and deletes).
 */
public class DeviceListBean extends BaseLitepal {
    /**
     * Callers find rows by this value, so changing it on a saved row detaches that row from their
     * later updates and deletes.
     */
    private String devAddress;
    /**
     * devName has a setter but no getter in this class, so it can be written but not read back
     * here.
     */
    private String devName;
    private String devSn;
    private String unque;
    private int type;
    private String phone;
    private String tagName;
    /**
     * eq and eqdate are kept as text; nothing here parses them, so whatever format a caller writes
     * is read back unchanged.
     */
    private String eq;
    private String eqdate;
    private String locationName;
    /**
     * lat and lon are 0.0 until set, which is itself a valid coordinate, so only locationTime
     * tells a missing position from one at 0,0.
     */
    private double lat;
    private double lon;
    private String locationTime;
    private String binding;
    /**
     * around and focus are false in a new object until a caller sets them.
     */
    private boolean around;
    private boolean focus;

    public String getDevAddress() {
        return devAddress;
    }

    public void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getUnque() {
        return unque;
    }

    public void setUnque(String unque) {
        this.unque = unque;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getEq() {
        return eq;
    }

    public void setEq(String eq) {
        this.eq = eq;
    }

    public String getEqdate() {
        return eqdate;
    }

    public void setEqdate(String eqdate) {
        this.eqdate = eqdate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public boolean isAround() {
        return around;
    }

    public void setAround(boolean around) {
        this.around = around;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
