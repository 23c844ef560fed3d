/*
 * A question entry with title, body, activity id, image ids, applicant name, picture and province,
 * answer, Persian creation date and user age. The fields are public, and only Id, Title and Body
 * have setters; code reads and writes the rest directly or reads them through the getters.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class QuestionFeedItem implements Serializable {
    public static final long serialVersionUID = 1L;


    public String Id = "";
    public String Title = "";
    public String Body = "";
    public String ActivityId = "";
    /**
     * All image ids sit in one string, and this class does no splitting of it.
     */
    public String ImageIds = "";
    public String ApplicantName = "";
    public String ApplicantProfilePicUrl = "";
    public String ApplicantProvince = "";
    /**
     * Empty is the default here, so a caller cannot tell an answer that was never set from one
     * that was set to an empty string.
     */
    public String AnswerBody = "";
    public String CreateDatePersian = "";
    public String UserAge = "";

    public String getActivityId() {
        return ActivityId;
    }

    public String getAnswerBody() {
        return AnswerBody;
    }

    public String getApplicantName() {
        return ApplicantName;
    }

    public String getApplicantProfilePicUrl() {
        return ApplicantProfilePicUrl;
    }

    public String getApplicantProvince() {
        return ApplicantProvince;
    }

    public String getBody() {
        return Body;
    }

    public String getCreateDatePersian() {
        return CreateDatePersian;
    }

    public String getId() {
        return Id;
    }

    public String getImageIds() {
        return ImageIds;
    }

    public String getTitle() {
        return Title;
    }

    public String getUserAge() {
        return UserAge;
    }

    public void setBody(String pValue) {
        Body = pValue;
    }

    public void setId(String pValue) {
        Id = pValue;
    }

    public void setTitle(String pValue) {
        Title = pValue;
    }

}
