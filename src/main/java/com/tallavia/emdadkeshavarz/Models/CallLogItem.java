/*
 * Records one call with an expert: the expert's id, name, group, image, mobile and online state,
 * plus the date, call time, price and activity id. Every value is a string with a matching getter
 * and setter, and instances can pass through Java serialization.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class CallLogItem implements Serializable {
    /**
     * Fixing the stream version at 1 keeps serialized call logs readable while the fields stay
     * compatible; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String ExpertId = "";
    private String ExpertName = "";
    private String GroupName = "";
    private String Date = "";
    private String CallTime = "";
    /**
     * Price, like CallTime, is text, so any arithmetic needs parsing first, and the empty default
     * does not parse as a number.
     */
    private String Price = "";
    private String ExpertImage = "";
    private String ActivityId = "";
    private String ExpertMobile = "";
    /**
     * The online state is a string rather than a boolean, so callers compare its text, and its
     * empty default is neither true nor false.
     */
    private String ExpertIsOnline = "";


    public String getActivityId() {
        return ActivityId;
    }

    public String getCallTime() {
        return CallTime;
    }

    public String getDate() {
        return Date;
    }

    public String getExpertId() {
        return ExpertId;
    }

    public String getExpertImage() {
        return ExpertImage;
    }

    public String getExpertIsOnline() {
        return ExpertIsOnline;
    }

    public String getExpertMobile() {
        return ExpertMobile;
    }

    public String getExpertName() {
        return ExpertName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getPrice() {
        return Price;
    }

    public void setActivityId(String pValue) {
        ActivityId = pValue;
    }

    public void setCallTime(String pValue) {
        CallTime = pValue;
    }

    public void setDate(String pValue) {
        Date = pValue;
    }

    public void setExpertId(String pValue) {
        ExpertId = pValue;
    }

    public void setExpertImage(String pValue) {
        ExpertImage = pValue;
    }

    public void setExpertIsOnline(String pValue) {
        ExpertIsOnline = pValue;
    }

    public void setExpertMobile(String pValue) {
        ExpertMobile = pValue;
    }

    public void setExpertName(String pValue) {
        ExpertName = pValue;
    }

    public void setGroupName(String pValue) {
        GroupName = pValue;
    }

    public void setPrice(String pValue) {
        Price = pValue;
    }


}
