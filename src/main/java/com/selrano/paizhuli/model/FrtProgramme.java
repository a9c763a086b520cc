/*
 * Pairs a name with an items string; items is one string, not a list, and this class does not
 * split or parse it.
 */
package com.selrano.paizhuli.model;

/**
 * 商家节目
 */
public class FrtProgramme {

    private String name;
    private String items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
