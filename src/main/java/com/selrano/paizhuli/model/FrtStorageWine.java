/*
 * Holds one storage record with its business id and name, a status, a location, a creation date
 * and a list of FrtStorageWineItem entries. It and its item type are both Serializable, so a
 * record and its items can be written through Java serialization, provided the list implementation
 * is serializable as well.
 */
package com.selrano.paizhuli.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 存酒记录
 */
public class FrtStorageWine implements Serializable {

    private Integer id;
    /**
     * busiName is kept next to busiId; nothing here checks that they belong together.
     */
    private Integer busiId;
    private String busiName;
    /**
     * Raw status string; no allowed values are defined in this class.
     */
    private String status;
    private String wineLocation;
    private Date createDate;
    /**
     * Null until set; the list is returned by reference.
     */
    private List<FrtStorageWineItem> storageWineItemList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getBusiName() {
        return busiName;
    }

    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWineLocation() {
        return wineLocation;
    }

    public void setWineLocation(String wineLocation) {
        this.wineLocation = wineLocation;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public List<FrtStorageWineItem> getStorageWineItemList() {
        return storageWineItemList;
    }

    public void setStorageWineItemList(List<FrtStorageWineItem> storageWineItemList) {
        this.storageWineItemList = storageWineItemList;
    }
}
