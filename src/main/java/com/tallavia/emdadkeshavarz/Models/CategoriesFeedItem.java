/*
 * One category entry with an id, a title and a photo address; the fields are public, so code can
 * read and write them directly as well as through the accessors.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class CategoriesFeedItem implements Serializable {
    public static final long serialVersionUID = 1L;
    public String _Id = "";
    public String _title = "";
    public String _photourl = "";


    public String getId() {
        return _Id;
    }


    public void setId(String pValue) {
        _Id = pValue;
    }

    public String getPhotoUrl() {
        return _photourl;
    }

    public void setPhotourl(String pValue) {
        _photourl = pValue;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String pValue) {
        _title = pValue;
    }


}
