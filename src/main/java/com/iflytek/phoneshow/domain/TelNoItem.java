package com.iflytek.phoneshow.domain;

import com.iflytek.phoneshow.db.annotation.Column;
import com.iflytek.phoneshow.db.annotation.Id;
import com.iflytek.phoneshow.db.annotation.Table;

/**
 * A phone number prefix (the first 7 digits) with the city and the number type the
 * number-location database gives for it: a row of its table TelNo (id, telNo, telCity, telType).
 */
@Table(name = "TelNo")
public class TelNoItem {
    @Id(column = "id")
    private int id;
    @Column(column = "telNo")
    private String telNo;
    @Column(column = "telCity")
    private String telCity;
    @Column(column = "telType")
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
