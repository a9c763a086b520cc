/*
 * Holds one member's profile, status flags and balances as a flat mutable bean. Every field is
 * boxed or a reference, so each reads as null until set, and no field is validated or derived from
 * another.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 会员资料（服务端返回，复制到 User）
 */
public class FrtMember {

    private Integer id;
    /**
     * Kept as a string, so leading zeros and a plus sign survive; no format check is made.
     */
    private String mobile;
    private String name;
    private String nickname;
    private String avatar;
    /**
     * sex and authFlag are raw strings; this class does not define the allowed codes.
     */
    private String sex;
    /**
     * java.util.Date is mutable and is returned by reference.
     */
    private Date birthday;
    /**
     * Stored as given, with no checksum or length check.
     */
    private String idCard;
    private String industry;
    private String duties;
    private String authFlag;
    /**
     * Boxed Integer with no range check.
     */
    private Integer level;
    /**
     * money and gold are separate Double balances; Double is binary floating point, so a sum such
     * as 0.1 + 0.2 gives 0.30000000000000004, and exact money math needs rounding by the caller.
     */
    private Double money;
    private Double gold;
    /**
     * Opaque token string, held as received; nothing here checks it.
     */
    private String rongToken;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getDuties() {
        return duties;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }

    public String getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(String authFlag) {
        this.authFlag = authFlag;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Double getGold() {
        return gold;
    }

    public void setGold(Double gold) {
        this.gold = gold;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
    }
}
