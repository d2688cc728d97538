package com.draralio.pt.Model;

/**
 * A VIP category: a category with its feature image.
 */
public class CategoryVipModel extends CategoryModel {
    String feature_img;

    public String getFeature_img() {
        return feature_img;
    }

    public void setFeature_img(String feature_img) {
        this.feature_img = feature_img;
    }
}
