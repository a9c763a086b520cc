/*
 * Holds a table type's numeric id and display name as a plain mutable bean with no logic or
 * checks.
 */
package com.selrano.paizhuli.model;

/**
 * 桌台类型
 */
public class FrtTableType {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
