/*
 * Mutable bean for one category item: eleven text fields plus a list of buttons, each with a plain
 * getter and setter. Every field starts as null and holds only what a caller later sets.
 */
package com.draralio.pt.Model;

import java.util.ArrayList;

public class CategoryInnerModel {
    /**
     * wp_id is kept as a String here, while MessageHistoryModel stores its wp_id as an int.
     */
    String excerpt, feature_img, wp_id, title, content, familia, nome_cientifico, floracaol, estatuto_de_conservacao, saiba_mais, permalink;

    /**
     * Null until setButtonModels is called; the getter returns the same list instance, so changes
     * made through it reach this object.
     */
    ArrayList<ButtonModel> buttonModels;

    public ArrayList<ButtonModel> getButtonModels() {
        return buttonModels;
    }

    /**
     * Stores the caller's list reference as given.
     */
    public void setButtonModels(ArrayList<ButtonModel> buttonModels) {
        this.buttonModels = buttonModels;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getFeature_img() {
        return feature_img;
    }

    public void setFeature_img(String feature_img) {
        this.feature_img = feature_img;
    }

    public String getWp_id() {
        return wp_id;
    }

    public void setWp_id(String wp_id) {
        this.wp_id = wp_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFamilia() {
        return familia;
    }

    public void setFamilia(String familia) {
        this.familia = familia;
    }

    public String getNome_cientifico() {
        return nome_cientifico;
    }

    public void setNome_cientifico(String nome_cientifico) {
        this.nome_cientifico = nome_cientifico;
    }

    public String getFloracaol() {
        return floracaol;
    }

    public void setFloracaol(String floracaol) {
        this.floracaol = floracaol;
    }

    public String getEstatuto_de_conservacao() {
        return estatuto_de_conservacao;
    }

    public void setEstatuto_de_conservacao(String estatuto_de_conservacao) {
        this.estatuto_de_conservacao = estatuto_de_conservacao;
    }

    public String getSaiba_mais() {
        return saiba_mais;
    }

    public void setSaiba_mais(String saiba_mais) {
        this.saiba_mais = saiba_mais;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
