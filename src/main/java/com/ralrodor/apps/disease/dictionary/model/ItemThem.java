/*
 * Data holder for one theme choice: an id, a drawable resource id for the swatch, a color label
 * and a View visibility value that ThemeAdapter reads to show or hide the done mark.
 */
package com.ralrodor.apps.disease.dictionary.model;

import android.view.View;

public class ItemThem {
    private int id;
    private int resource;
    private String color;
    /**
     * A View visibility for the done mark, so items made with the no-arg constructor start
     * without it.
     */
    private int check=View.GONE;

    public ItemThem(){

    }
    /**
     * check is meant to be a View visibility constant. ThemeAdapter hides the mark for any value
     * other than View.VISIBLE.
     */
    public ItemThem(int resource, String color, int check){
        this.resource = resource;
        this.color = color;
        this.check = check;
    }
    public int getResource() {
        return resource;
    }
    public void setResource(int resource) {
        this.resource = resource;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public int getCheck() {
        return check;
    }
    public void setCheck(int check) {
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
