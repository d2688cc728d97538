package com.draralio.pt.Model;

import org.json.JSONArray;

/**
 * One nearby place as the server lists it. due_date is the wait, in minutes, between two
 * notifications of the same place.
 */
public class LocationMode {
    String id, title, latitude, longitude, radius, text, tag;
    int due_date;
    JSONArray category;

    public LocationMode(String id, String title, String latitude, String longitude, String radius, String text, int due_date, JSONArray category, String tag) {
        this.id = id;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.text = text;
        this.due_date = due_date;
        this.category = category;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public int getDue_date() {
        return due_date;
    }
}
