package com.tallavia.emdadkeshavarz.Interfaces;

/**
 * The specialist service the user has chosen, held for the whole process: the service ("Inquery",
 * "Wheat", "Colza", ...), the statistics report type ("Provinces" or "Centers") and the crop or
 * goods code ("11" wheat, "13" oilseeds, or a list of goods codes). Callers reach each value under
 * several names; each is one field. All start empty, never null.
 */
public class AgriSelectionManager {
    private static AgriSelectionManager instance;

    private String service = "";
    private String reportType = "";
    private String goodsCode = "";

    public static AgriSelectionManager getInstance() {
        if (instance == null) {
            instance = new AgriSelectionManager();
        }
        return instance;
    }

    public String getService() {
        return service;
    }

    public String getSelectedService() {
        return service;
    }

    public void setServiceType(String service) {
        this.service = service;
    }

    public String getReportType() {
        return reportType;
    }

    public void setStatisticsType(String reportType) {
        this.reportType = reportType;
    }

    public void setCategory(String reportType) {
        this.reportType = reportType;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getServiceCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setSelectedCrop(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setReportCrop(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setCategoryId(String goodsCode) {
        this.goodsCode = goodsCode;
    }
}
