/*
 * Wraps a single image string behind a getter and a setter so that it can be serialized.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class ImageModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _image = "";

    public String getImage() {
        return _image;
    }

    public void setImage(String pValue) {
        _image = pValue;
    }
}
