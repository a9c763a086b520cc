/*
 * One node of a service tree, holding an id, a pid, a level and a name, with child nodes in son.
 * The class keeps these values exactly as given and never checks that pid, level and son agree
 * with one another.
 */
package com.selrano.paizhuli.model;

import java.util.List;

/**
 * 服务项目（两级：level 1 大类，level 2 子项）
 */
public class AllService {

    private Integer id;
    private Integer pid;
    private Integer level;
    private String serviceName;
    /**
     * son is null unless it is set, so check for null before iterating. Because the type refers to
     * itself, nesting can go deeper than level suggests.
     */
    private List<AllService> son;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<AllService> getSon() {
        return son;
    }

    public void setSon(List<AllService> son) {
        this.son = son;
    }
}
