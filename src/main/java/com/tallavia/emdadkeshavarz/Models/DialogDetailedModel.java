/*
 * A code and name pair plus a checked marker for one dialog entry, kept serializable.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class DialogDetailedModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Code = "";
    private String Name = "";
    /**
     * The checked state is stored as a string, not a boolean, and starts empty, so callers compare
     * its text.
     */
    private String _ischecked = "";

    public String getCode() {
        return Code;
    }

    public String getIschecked() {
        return _ischecked;
    }

    public String getName() {
        return Name;
    }

    public void setCode(String pValue) {
        Code = pValue;
    }

    public void setIschecked(String pValue) {
        _ischecked = pValue;
    }

    public void setName(String pValue) {
        Name = pValue;
    }
}
