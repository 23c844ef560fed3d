/*
 * A feed item holding a title, an id and an image reference.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class RSSItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Unlike the other models, these fields start as null, so each getter returns null until its
     * setter runs, and callers must check before using the value.
     */
    private String _title = null;
    private String _id = null;
    private String _image = null;

    public String getId() {
        return _id;
    }

    public String getImage() {
        return _image;
    }

    public String getTitle() {
        return _title;
    }

    public void setId(String pValue) {
        _id = pValue;
    }

    public void setImage(String pValue) {
        _image = pValue;
    }

    public void setTitle(String pValue) {
        _title = pValue;
    }


}
