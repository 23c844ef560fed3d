package com.tallavia.emdadkeshavarz.Models;

/**
 * One activity category of the Emdadactivity response, read by Gson; CategoryLoader stores it in
 * the categories table. The field names are the JSON keys.
 */
public class CategoryItem {
    private String Code = "";
    private String ParentCode = "";
    private String Name = "";
    private String HasChild = "";
    private String ImageUrl = "";

    public String getCode() {
        return Code;
    }

    public String getParentCode() {
        return ParentCode;
    }

    public String getName() {
        return Name;
    }

    public String getHasChild() {
        return HasChild;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
