/*
 * Holds one row of the points list: an event id, title, logo URL and the user's points for that
 * event, all set once by the constructor.
 */
package com.draralio.pt.Model;

public class PontosModel {
    int id, user_point;
    String title, logo_url;

    public int getId() {
        return id;
    }

    public int getUser_point() {
        return user_point;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_url() {
        return logo_url;
    }

    /**
     * PontosFragment passes event_id, event_title, event_logo and user_event_point in this order.
     */
    public PontosModel(int id, String title, String logo_url, int user_point) {
        this.id = id;
        this.title = title;
        this.logo_url = logo_url;
        this.user_point = user_point;
    }
}
