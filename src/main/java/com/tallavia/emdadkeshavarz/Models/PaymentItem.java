/*
 * One payment record with an id, a reference id, a creation date and a price, all strings with
 * getters and setters, kept serializable.
 */
package com.tallavia.emdadkeshavarz.Models;

import java.io.Serializable;

public class PaymentItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String Id = "";
    private String RefId = "";
    private String CreateDate = "";
    /**
     * The price is text, so totals need parsing first, and the empty default does not parse as a
     * number.
     */
    private String Price = "";

    public String getCreateDate() {
        return CreateDate;
    }

    public String getId() {
        return Id;
    }

    public String getPrice() {
        return Price;
    }

    public String getRefId() {
        return RefId;
    }

    public void setCreateDate(String pValue) {
        CreateDate = pValue;
    }

    public void setId(String pValue) {
        Id = pValue;
    }

    public void setPrice(String pValue) {
        Price = pValue;
    }

    public void setRefId(String pValue) {
        RefId = pValue;
    }
}
