/*
 * Describes one stored item by name, description, count and expiry date.
 */
package com.selrano.paizhuli.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 存酒明细
 */
public class FrtStorageWineItem implements Serializable {

    private String name;
    private String describe;
    /**
     * Boxed count with no lower bound check.
     */
    private Integer num;
    /**
     * Only a stored Date; this class never compares it with the current time, so expiry must be
     * checked by callers.
     */
    private Date expiryDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
