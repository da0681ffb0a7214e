package com.obnoria.hyxad.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Java, not Kotlin: callers read some flags in more than one form, which a Kotlin class cannot
 * declare together. isVip is read both as the property {@code isVip} and as the call
 * {@code isVip()}; perfectCert is written as {@code perfectCert} and read as {@code isPerfectCert};
 * perfectPayPassword is read and written as {@code perfectPayPassword}, read as the property
 * {@code isPerfectPayPassword} and called as {@code isPerfectPayPassword()}.
 *
 * Gson fills the fields directly, so the field names are the JSON keys. vip and
 * perfectPayPassword are primitive because callers use them as non-null conditions; the other flags
 * are nullable wrappers, where null means not given. Serializable, so nested values must be too.
 */
public class UserBean implements Serializable {
    private String id;
    private String token;
    private String nickname;
    private String headImg;
    private String shareCode;
    /** The inviter's code, once the user has entered one. */
    private String parentShareCode;
    private String phone;
    private List<String> tags;

    // Certification data, from getUserCer.
    private String name;
    private String idNo;
    private String birthday;
    private String sex;

    // Wallet, from getWalletInfo.
    private Double balance;
    private Integer ticketNum;

    // Ranking list.
    private Double price;

    // Invited users and their statistics.
    private BigDecimal rabateTotal;
    private BigDecimal node;
    private BigDecimal total;
    private BigDecimal monthTotal;
    private BigDecimal allTotal;

    private boolean vip;
    private Boolean perfectCert;
    private Boolean perfectInfo;
    private boolean perfectPayPassword;
    private Boolean perfectMail;
    private Boolean perfectSecurity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getParentShareCode() {
        return parentShareCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Integer getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(Integer ticketNum) {
        this.ticketNum = ticketNum;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public BigDecimal getRabateTotal() {
        return rabateTotal;
    }

    public void setRabateTotal(BigDecimal rabateTotal) {
        this.rabateTotal = rabateTotal;
    }

    public BigDecimal getNode() {
        return node;
    }

    public void setNode(BigDecimal node) {
        this.node = node;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getMonthTotal() {
        return monthTotal;
    }

    public void setMonthTotal(BigDecimal monthTotal) {
        this.monthTotal = monthTotal;
    }

    public BigDecimal getAllTotal() {
        return allTotal;
    }

    public void setAllTotal(BigDecimal allTotal) {
        this.allTotal = allTotal;
    }

    /** Kotlin sees this both as the property {@code isVip} and as the call {@code isVip()}. */
    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /** Backs the Kotlin property {@code perfectCert}, which callers write. */
    public Boolean getPerfectCert() {
        return perfectCert;
    }

    /** Backs the Kotlin property {@code isPerfectCert}, which callers read. */
    public Boolean isPerfectCert() {
        return perfectCert;
    }

    public void setPerfectCert(Boolean perfectCert) {
        this.perfectCert = perfectCert;
    }

    public Boolean isPerfectInfo() {
        return perfectInfo;
    }

    public void setPerfectInfo(Boolean perfectInfo) {
        this.perfectInfo = perfectInfo;
    }

    /** Backs the Kotlin property {@code perfectPayPassword}. */
    public boolean getPerfectPayPassword() {
        return perfectPayPassword;
    }

    /** Kotlin sees this both as the property {@code isPerfectPayPassword} and as the call. */
    public boolean isPerfectPayPassword() {
        return perfectPayPassword;
    }

    public void setPerfectPayPassword(boolean perfectPayPassword) {
        this.perfectPayPassword = perfectPayPassword;
    }

    public Boolean getPerfectMail() {
        return perfectMail;
    }

    public void setPerfectMail(Boolean perfectMail) {
        this.perfectMail = perfectMail;
    }

    public Boolean getPerfectSecurity() {
        return perfectSecurity;
    }

    public void setPerfectSecurity(Boolean perfectSecurity) {
        this.perfectSecurity = perfectSecurity;
    }
}
