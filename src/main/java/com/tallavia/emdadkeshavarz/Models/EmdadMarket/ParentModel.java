package com.tallavia.emdadkeshavarz.Models.EmdadMarket;

import java.util.ArrayList;
import java.util.List;

/**
 * One market category of the getProduct response: the products listed under it. The list is
 * typed so that Gson builds ProductList elements.
 */
public class ParentModel {
    private List<ProductList> ProductModel = new ArrayList<>();

    public List<ProductList> getProductModel() {
        return ProductModel;
    }
}
