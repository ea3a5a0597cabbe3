package com.ralrodor.apps.disease.dictionary.model;

import java.io.Serializable;

/**
 * One entry of a section (disease, drug or term). type tells the section apart where lists mix
 * them: 0 diseases, 1 drugs, 2 terminology.
 */
public class DiseasesObject implements Serializable {
    private int id;
    private String name;
    private String desciption;
    private boolean favorites;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
