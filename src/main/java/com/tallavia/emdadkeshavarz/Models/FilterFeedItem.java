/*
 * One filter option with an id, a name and a child marker, all strings, kept serializable.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class FilterFeedItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _Id = "";
    private String _name = "";
    private String _haschild = "";


    /**
     * Returns the name, so any display that relies on string conversion shows the option's label;
     * if setName was given null, this returns null.
     */
    @Override
    public String toString() {
        return _name;
    }

    public String getHaschild() {
        return _haschild;
    }

    public String getId() {
        return _Id;
    }

    public String getName() {
        return _name;
    }

    public void setHasChild(String pValue) {
        _haschild = pValue;
    }

    public void setId(String pValue) {
        _Id = pValue;
    }

    public void setName(String pValue) {
        _name = pValue;
    }
}
