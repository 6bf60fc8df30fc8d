/*
 * One identity-card check stored as a LitePal row: extending DataSupport lets callers persist it
 * with save() and query it with where(...).find(PersonInfo.class). Every field is a string except
 * isupload, an int that is 0 on a new object. A record therefore counts as waiting for upload
 * unless setIsupload(1) is called before saving. Most fields have only setters; getters exist for
 * the values read back, namely card number, name, address, organ, both photos, addtime and the
 * upload flag.
 */
package com.galnelia.streetpersoncheck.models;

import org.litepal.crud.DataSupport;

/**
 * 核查记录：一次读卡的人员信息，isupload为0时待上传
 */
public class PersonInfo extends DataSupport {
    /**
     * In the tests this holds an 18-character card number; the record list masks it for display.
     */
    private String cardid;
    private String name;
    private String sex;
    private String sexcode;
    private String nation;
    private String nationcode;
    private String birthday;
    private String address;
    private String organ;
    private String startdate;
    private String enddate;
    private String checkVal;
    private String photo;
    private String scenephoto;
    /**
     * Ties the record to the activated company; the record list only includes rows whose companyid
     * matches the saved one.
     */
    private String companyid;
    private String orgid;
    private String deviceid;
    /**
     * Kept as text; the tests store a 14-digit yyyyMMddHHmmss string, and the list shows it
     * reformatted with dashes and colons.
     */
    private String addtime;
    /**
     * 0 means not yet uploaded and 1 means uploaded; the record list shows its upload badge only
     * for 0.
     */
    private int isupload;

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSexcode(String sexcode) {
        this.sexcode = sexcode;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNationcode(String nationcode) {
        this.nationcode = nationcode;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setCheckVal(String checkVal) {
        this.checkVal = checkVal;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getScenephoto() {
        return scenephoto;
    }

    public void setScenephoto(String scenephoto) {
        this.scenephoto = scenephoto;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }
}
