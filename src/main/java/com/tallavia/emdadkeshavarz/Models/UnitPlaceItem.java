/*
 * A place record with description, contact details, address parts, services, place type and
 * coordinates. Every field has a setter, but only address, city, latitude, name, phone, place type
 * and province can be read back through getters.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class UnitPlaceItem implements Serializable {
    /**
     * Fixing the stream version at 1 keeps serialized places readable while the fields stay
     * compatible; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String Description = "";
    private String Phone = "";
    private String Address = "";
    private String Website = "";
    private String Name = "";
    private String City = "";
    private String Province = "";
    private String ZipCode = "";
    private String Services = "";
    private String PlaceType = "";
    /**
     * Coordinates are stored as text, so any numeric use must parse them; the empty default is not
     * a valid number, and Double.parseDouble on an unset value throws NumberFormatException.
     */
    private String Latitude = "";
    private String Longitude = "";

    public String getAddress() {
        return Address;
    }

    public String getCity() {
        return City;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public String getPlaceType() {
        return PlaceType;
    }

    public String getProvince() {
        return Province;
    }


    public void setAddress(String pValue) {
        Address = pValue;
    }

    public void setCity(String pValue) {
        City = pValue;
    }

    public void setDescription(String pValue) {
        Description = pValue;
    }

    public void setLatitude(String pValue) {
        Latitude = pValue;
    }

    public void setLongitude(String pValue) {
        Longitude = pValue;
    }

    public void setName(String pValue) {
        Name = pValue;
    }

    public void setPhone(String pValue) {
        Phone = pValue;
    }

    public void setPlaceType(String pValue) {
        PlaceType = pValue;
    }

    public void setProvince(String pValue) {
        Province = pValue;
    }

    public void setServices(String pValue) {
        Services = pValue;
    }

    public void setWebsite(String pValue) {
        Website = pValue;
    }

    public void setZipCode(String pValue) {
        ZipCode = pValue;
    }
}
