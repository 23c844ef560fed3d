/*
 * A read-only unit record with name, type, phone, active status, humidity type and address. The
 * class has no setters, so the shown code never changes the empty defaults; only deserialization
 * or other field-level access fills them.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class UnitItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Name = "";
    private String UnitTypeName = "";
    private String Tel = "";
    private String ActiveStatusName = "";
    private String HumidityTypeName = "";
    private String Address = "";

    public String getActiveStatusName() {
        return ActiveStatusName;
    }

    public String getAddress() {
        return Address;
    }

    public String getHumidityTypeName() {
        return HumidityTypeName;
    }

    public String getName() {
        return Name;
    }

    public String getTel() {
        return Tel;
    }

    public String getUnitTypeName() {
        return UnitTypeName;
    }
}
