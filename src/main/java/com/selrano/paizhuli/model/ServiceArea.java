/*
 * A service city or area entry: id, code, name, a type string and parendId, which points to a
 * parent entry so that areas can form a tree. It is a plain mutable bean with no checks.
 */
package com.selrano.paizhuli.model;

/**
 * 服务城市
 */
public class ServiceArea {

    private Integer id;
    private String code;
    private String name;
    private String type;
    /**
     * Spelled parendId, and the getter and setter use the same spelling, so code must use the name
     * as written.
     */
    private Integer parendId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getParendId() {
        return parendId;
    }

    public void setParendId(Integer parendId) {
        this.parendId = parendId;
    }
}
