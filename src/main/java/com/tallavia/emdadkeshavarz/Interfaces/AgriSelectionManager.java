package com.tallavia.emdadkeshavarz.Interfaces;

/**
 * The specialist service the user has chosen, held for the whole process: the service ("Inquery",
 * "Wheat", "Colza", ...), the statistics report type ("Provinces" or "Centers"), the crop ("11"
 * wheat, "13" oilseeds) and the goods the reports ask for (the crop, or the goods filter's list of
 * codes such as "1101,1102,"). Choosing a crop also resets the goods to it; picking goods leaves
 * the crop, so the goods filter keeps listing the crop's goods. Callers reach each value under
 * several names. All start empty, never null.
 */
public class AgriSelectionManager {
    private static AgriSelectionManager instance;

    private String service = "";
    private String reportType = "";
    private String crop = "";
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
        return crop;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setSelectedCrop(String crop) {
        this.crop = crop;
        this.goodsCode = crop;
    }

    public void setReportCrop(String crop) {
        this.crop = crop;
        this.goodsCode = crop;
    }

    public void setCategoryId(String crop) {
        this.crop = crop;
        this.goodsCode = crop;
    }
}
