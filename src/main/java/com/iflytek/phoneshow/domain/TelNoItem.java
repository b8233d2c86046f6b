package com.iflytek.phoneshow.domain;

/**
 * A phone number prefix (the first 7 digits) with the city and the number type the
 * number-location database gives for it.
 */
public class TelNoItem {
    private String telNo;
    private String telCity;
    private int telType;

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getTelCity() {
        return telCity;
    }

    public void setTelCity(String telCity) {
        this.telCity = telCity;
    }

    public int getTelType() {
        return telType;
    }

    public void setTelType(int telType) {
        this.telType = telType;
    }
}
