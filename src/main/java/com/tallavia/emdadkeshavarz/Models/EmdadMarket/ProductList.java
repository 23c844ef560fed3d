package com.tallavia.emdadkeshavarz.Models.EmdadMarket;

/**
 * One market product, read by Gson from the getProduct list and from getProductinfo. The field
 * names are the JSON keys. ImageFilePath is relative to the market's image host.
 */
public class ProductList {
    private String Id = "";
    private String Name = "";
    private String Price = "";
    private String Discount = "";
    private String ImageFilePath = "";
    private String Description = "";

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getPrice() {
        return Price;
    }

    public String getDiscount() {
        return Discount;
    }

    public String getImageFilePath() {
        return ImageFilePath;
    }

    public String getDescription() {
        return Description;
    }
}
