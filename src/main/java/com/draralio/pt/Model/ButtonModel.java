/*
 * Holds a button's title, link and boxed in_app flag, all set once by the constructor and then
 * only read.
 */
package com.draralio.pt.Model;

public class ButtonModel {

    String title, link;
    Boolean in_app;

    public ButtonModel(String title, String link, Boolean in_app) {
        this.title = title;
        this.link = link;
        this.in_app = in_app;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getIn_app() {
        return in_app;
    }

    public String getLink() {
        return link;
    }
}
