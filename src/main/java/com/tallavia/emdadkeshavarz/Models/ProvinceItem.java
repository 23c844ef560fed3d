/*
 * A province code and name pair; toString returns the name, so anything that shows the object as
 * text shows the province name.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class ProvinceItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Code = "";
    private String Name = "";

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    public void setCode(String pValue) {
        Code = pValue;
    }

    public void setName(String pValue) {
        Name = pValue;
    }

    @Override
    public String toString() {
        return Name;
    }
}
