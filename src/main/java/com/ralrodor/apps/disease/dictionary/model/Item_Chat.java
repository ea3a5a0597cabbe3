package com.ralrodor.apps.disease.dictionary.model;

/**
 * One chat message: its text and the name of the one who sent it.
 */
public class Item_Chat {
    private String msg;
    private String name;

    public Item_Chat(String msg, String name) {
        this.msg = msg;
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }
}
