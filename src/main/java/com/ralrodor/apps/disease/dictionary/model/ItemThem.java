package com.ralrodor.apps.disease.dictionary.model;

/**
 * One entry of the theme list: a drawable resource id, a color label and a check flag.
 */
public class ItemThem {
    private int id;
    private int resour;
    private String color;
    /**
     * The default of 8 is not 0, the value ThemeAdapter treats as checked, so items made with the
     * no-arg constructor start without the done mark.
     */
    private int check=8;

    public ItemThem(){

    }
    public ItemThem(int resour, String color, int check){
        this.resour = resour;
        this.color = color;
        this.check = check;
    }
    public int getResour() {
        return resour;
    }
    public void setResour(int resour) {
        this.resour = resour;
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
