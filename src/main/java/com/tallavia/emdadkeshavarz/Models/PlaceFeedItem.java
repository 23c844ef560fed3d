package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

/**
 * One place of the Places list and map, read by Gson from the Places response. The field names
 * are the JSON keys. Coordinates are numeric strings.
 */
public class PlaceFeedItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id = "";
    private String Name = "";
    private String City = "";
    private String TypeUnitName = "";
    private String ImageUrl = "";
    private String Latitude = "";
    private String Longitude = "";

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getCity() {
        return City;
    }

    public String getTypeUnitName() {
        return TypeUnitName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setId(String pValue) {
        Id = pValue;
    }

    public void setName(String pValue) {
        Name = pValue;
    }

    public void setLatitude(String pValue) {
        Latitude = pValue;
    }

    public void setLongitude(String pValue) {
        Longitude = pValue;
    }
}
