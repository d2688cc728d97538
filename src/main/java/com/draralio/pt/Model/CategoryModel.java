/*
 * Carries one category's name, data, slug, term id and icon as plain strings; wp_term_id has a
 * setter but no getter.
 */
package com.draralio.pt.Model;

/**
 * One category of the backend. Every field stays null until its setter is called.
 */
public class CategoryModel {
    /**
     * Package-private, so CategoryVipModel and other classes in this package can read them
     * directly.
     */
    String name, data, slug, wp_term_id, icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setWp_term_id(String wp_term_id) {
        this.wp_term_id = wp_term_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
