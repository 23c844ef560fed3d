/*
 * A read-only statistics row per unit type and unit name, holding value, net weight loss, total
 * price and row count, all as text with no setters.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class StaticticsModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private String UnitTypeName = "";
    private String Value = "";
    private String BoxerNetWeightLoss = "";
    private String TotalPrice = "";
    /**
     * This field name starts lowercase, unlike its siblings; getRowCount is the getter that reads
     * it.
     */
    private String rowCount = "";
    private String UnitName = "";

    public String getBoxerNetWeightLoss() {
        return BoxerNetWeightLoss;
    }

    public String getRowCount() {
        return rowCount;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public String getUnitName() {
        return UnitName;
    }

    public String getUnitTypeName() {
        return UnitTypeName;
    }

    public String getValue() {
        return Value;
    }
}
