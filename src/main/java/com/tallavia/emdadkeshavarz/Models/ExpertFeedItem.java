/*
 * Describes one expert: id, name, image, education, mobile, city, rating, call and reply counts,
 * and biography. Only id, name, image, education and mobile have setters, so the other fields keep
 * their empty defaults unless deserialization or other field-level access fills them.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class ExpertFeedItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id = "";
    private String Name = "";
    private String ImageUrl = "";
    private String Education = "";
    private String Mobile = "";
    private String City = "";
    /**
     * Rate and the two counts below are text, so numeric use needs parsing, and the empty default
     * is not a number.
     */
    private String Rate = "";
    private String CallCount = "";
    private String ReplyCount = "";
    private String Biography = "";


    public String getBiography() {
        return Biography;
    }

    public String getCallCount() {
        return CallCount;
    }

    public String getCity() {
        return City;
    }

    public String getEducation() {
        return Education;
    }

    public String getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getName() {
        return Name;
    }

    public String getRate() {
        return Rate;
    }

    public String getReplyCount() {
        return ReplyCount;
    }

    public void setEducation(String pValue) {
        Education = pValue;
    }

    public void setId(String pValue) {
        Id = pValue;
    }

    public void setImageUrl(String pValue) {
        ImageUrl = pValue;
    }

    public void setMobile(String pValue) {
        Mobile = pValue;
    }

    public void setName(String pValue) {
        Name = pValue;
    }


}
