/*
 * A read-only receipt with name, total value, net weight loss, bagging weight, total price,
 * weighbill number, car number, date and user name. No setters exist, so values come only from
 * deserialization or other field-level access.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class ReceiptModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Name = "";
    private String TotalValue = "";
    private String BoxerNetWeightLoss = "";
    private String BaggingWeight = "";
    private String TotalPrice = "";
    private String WeightsBillNumber = "";
    private String CarNumber = "";
    private String Date = "";
    private String SystemCartableUserName = "";


    public String getBaggingWeight() {
        return BaggingWeight;
    }

    public String getBoxerNetWeightLoss() {
        return BoxerNetWeightLoss;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public String getDate() {
        return Date;
    }


    public String getName() {
        return Name;
    }

    public String getSystemCartableUserName() {
        return SystemCartableUserName;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    /**
     * Reads the TotalValue field; the class has no field named Value.
     */
    public String getValue() {
        return TotalValue;
    }


    public String getWeightsBillNumber() {
        return WeightsBillNumber;
    }
}
