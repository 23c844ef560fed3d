/*
 * A general feed entry with text, subject, image and video addresses, an applicant name and a
 * creation date; the fields are public, and only Id and Title have setters.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class CommonFeedItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public String Id = "";
    public String Title = "";
    public String Description = "";

    public String Subject = "";
    public String ImageUrlApi = "";
    public String VideoUrl = "";
    /**
     * Unlike the other fields, the applicant name starts as a fixed non-empty display string, so
     * getApplicantName returns that text when no name was assigned.
     */
    public String ApplicantName = "امداد کشاورز";
    public String CreateDateApi = "";

    public String getApplicantName() {
        return ApplicantName;
    }

    public String getCreateDateApi() {
        return CreateDateApi;
    }

    public String getDescription() {
        return Description;
    }

    public String getId() {
        return Id;
    }

    public String getImageUrlApi() {
        return ImageUrlApi;
    }

    public String getSubject() {
        return Subject;
    }

    public String getTitle() {
        return Title;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setId(String pValue) {
        Id = pValue;
    }

    public void setTitle(String pValue) {
        Title = pValue;
    }

}
