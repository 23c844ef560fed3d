/*
 * Holds one advertisement's text, contact details and two image addresses as read-only strings
 * that Java serialization can carry.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class AdvertisementItem implements Serializable {
    /**
     * Fixing the stream version at 1 lets serialized instances be read back while the field layout
     * stays compatible; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * No setters exist, so the shown code never changes these empty-string defaults; content can
     * only arrive through deserialization or other field-level access.
     */
    private String Title = "";
    private String Description = "";
    private String Phone = "";
    private String Mobile = "";
    private String Email = "";
    private String Website = "";
    private String Address = "";
    private String ImageUrl = "";
    private String ImageUrl2 = "";


    public String getAddress() {
        return Address;
    }

    public String getDescription() {
        return Description;
    }

    public String getEmail() {
        return Email;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getImageUrl2() {
        return ImageUrl2;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPhone() {
        return Phone;
    }

    public String getTitle() {
        return Title;
    }

    public String getWebsite() {
        return Website;
    }
}
