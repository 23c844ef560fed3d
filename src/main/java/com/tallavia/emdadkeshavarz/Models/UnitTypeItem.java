/*
 * A unit code and name pair; toString returns the name, so showing the object as text shows the
 * unit name, or null if setUnitName was given null.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class UnitTypeItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String UnitCode = "";
    private String UnitName = "";

    public String getUnitCode() {
        return UnitCode;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitCode(String pValue) {
        UnitCode = pValue;
    }

    public void setUnitName(String pValue) {
        UnitName = pValue;
    }

    @Override
    public String toString() {
        return UnitName;
    }
}
