/*
 * Holds a signed-in user's profile as one ORMLite row in the login_data table, and converts it to
 * and from the network LoginResp object. The LoginResp constructor copies a response into a fresh
 * bean whose id is 0, ORMLite stores it and fills in the generated id, and toLoginData later
 * rebuilds a LoginResp from a row read back. The password goes through both conversions, but its
 * column is marked not persisted, so it lasts only as long as the in-memory object does. A bean
 * loaded from the table has a null password until setPassword is called. The integer flags are
 * primitives, so unset values read back as 0 rather than null.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.net.http.resp.bean.LoginResp;

/**
 * ORMLite uses this table name in its create, query and delete statements, so renaming it points
 * the bean at a different table and leaves rows in the old one unread.
 */
@DatabaseTable(tableName = "login_data")
public class BeanLoginData {

    /*
     * ************************************************************ 主键
     * ************************************************************
     */

    /**
     * 数据库的主键id
     */
    @DatabaseField(canBeNull = false, columnName = "id", generatedId = true)
    private int id;



    /*
     * ************************************************************ 普通的数据库字段
     * ************************************************************
     */



    /**
     * 用户的状态
     */
    @DatabaseField(canBeNull = true, columnName = "userStatus")
    private int userStatus;
    /**
     * 用户id
     */
    @DatabaseField(canBeNull = true, columnName = "userId")
    private int userId;
    /**
     * 用户名称
     */
    @DatabaseField(canBeNull = true, columnName = "userName")
    private String userName;
    /**
     * 头像地址
     */
    @DatabaseField(canBeNull = true, columnName = "icon_url")
    private String icon_url;
    /**
     * 产品标示
     */
    @DatabaseField(canBeNull = true, columnName = "productType")
    private int productType;
    /**
     * 邮件模板的语言
     */
    @DatabaseField(canBeNull = true, columnName = "mailTemplateLanguage")
    private String mailTemplateLanguage;
    /**
     * 会议密码1
     */
    @DatabaseField(canBeNull = true, columnName = "pcode1")
    private String pcode1;
    /**
     * 会议密码2
     */
    @DatabaseField(canBeNull = true, columnName = "pcode2")
    private String pcode2;
    /**
     * 身份
     */
    @DatabaseField(canBeNull = true, columnName = "identity")
    private int identity;
    /**
     * 用户站点
     */
    @DatabaseField(canBeNull = true, columnName = "siteUrl")
    private String siteUrl;
    /**
     * 用户名称
     */
    @DatabaseField(canBeNull = true, columnName = "selfName")
    private String selfName;
    /**
     * 用户Email
     */
    @DatabaseField(canBeNull = true, columnName = "email")
    private String email;
    /**
     * 用户的手机号码
     */
    @DatabaseField(canBeNull = true, columnName = "mobile")
    private String mobile;
    /**
     * 是否列席会议
     */
    @DatabaseField(canBeNull = true, columnName = "listConf")
    private int listConf;
    /**
     * 计费号码
     */
    @DatabaseField(canBeNull = true, columnName = "billingCode")
    private String billingCode;
    /**
     * 消息token
     */
    @DatabaseField(canBeNull = true, columnName = "msg_token")
    private String msg_token;
    /**
     * 是否绑定手机
     */
    @DatabaseField(canBeNull = true, columnName = "bindMobile")
    private int bindMobile;
    /**
     * 是否绑定邮箱
     */
    @DatabaseField(canBeNull = true, columnName = "bindMail")
    private int bindMail;
    /**
     * 部署方式
     */
    @DatabaseField(canBeNull = true, columnName = "deployment")
    private int deployment;
    /**
     * 是否用过APP
     */
    @DatabaseField(canBeNull = true, columnName = "usedAPP")
    private int usedAPP;
    /**
     * 是否同步通讯录
     */
    @DatabaseField(canBeNull = true, columnName = "isSyncBook")
    private int isSyncBook;
    /**
     * 是否允许主持召回
     */
    @DatabaseField(canBeNull = true, columnName = "allowHostCall")
    private int allowHostCall;
    /**
     * 是否允许PC模式
     */
    @DatabaseField(canBeNull = true, columnName = "confscalePC")
    private int confscalePC;
    /**
     * 过期时间
     */
    @DatabaseField(canBeNull = true, columnName = "expireday")
    private int expireday;
    /**
     * 密码类型
     */
    @DatabaseField(canBeNull = true, columnName = "pwdType")
    private int pwdType;
    /**
     * 客户名称
     */
    @DatabaseField(canBeNull = true, columnName = "customerName")
    private String customerName;
    /**
     * 组织Id
     */
    @DatabaseField(canBeNull = true, columnName = "organizationId")
    private String organizationId;
    /**
     * 联系人版本号
     */
    @DatabaseField(canBeNull = true, columnName = "contactsVersion")
    private String contactsVersion;
    /**
     * 群组版本号
     */
    @DatabaseField(canBeNull = true, columnName = "groupVersion")
    private String groupVersion;
    /**
     * 是否存在登录密码
     */
    @DatabaseField(canBeNull = true, columnName = "loginPass")
    private int loginPass;
    /**
     * 是否显示联系人
     */
    @DatabaseField(canBeNull = true, columnName = "showContacts")
    private int showContacts;
    /**
     * 登录密码（只在内存中，不存入表）
     */
    @DatabaseField(canBeNull = true, columnName = "password", persisted = false)
    private String password;
    /**
     * 是否绑定硬件
     */
    @DatabaseField(canBeNull = true, columnName = "box")
    private int box;


    /**
     * ORMLite builds each row it reads by calling this no-argument constructor and then setting
     * the annotated fields, so it must stay even though application code uses the LoginResp
     * constructor.
     */
    public BeanLoginData() {
    }

    /**
     * Copies the response field by field through the setters. The id is not touched, so it stays
     * 0, and ORMLite treats the bean as new and lets the database generate the key on create. A
     * null loginData throws NullPointerException at the first getter, before any field is set.
     */
    public BeanLoginData(LoginResp loginData) {
        // Int values are copied as primitives, so they have no null case; only the String fields
        // can carry null into the row.
        this.setUserStatus(loginData.getUserStatus());
        this.setUserId(loginData.getUserId());
        this.setUserName(loginData.getUserName());
        // The password is copied into memory here, but because its column is not persisted, a
        // create or update leaves no trace of it in the table.
        this.setPassword(loginData.getPassword());
        this.setIcon_url(loginData.getIcon_url());
        this.setProductType(loginData.getProductType());
        this.setMailTemplateLanguage(loginData.getMailTemplateLanguage());
        this.setPcode1(loginData.getPcode1());
        this.setPcode2(loginData.getPcode2());
        this.setIdentity(loginData.getIdentity());
        this.setSiteUrl(loginData.getSiteUrl());
        this.setSelfName(loginData.getSelfName());
        this.setEmail(loginData.getEmail());
        this.setMobile(loginData.getMobile());
        this.setListConf(loginData.getListConf());
        this.setBillingCode(loginData.getBillingCode());
        // The message token is a String column stored as given, so a null token from the response
        // is written as SQL NULL, which canBeNull = true allows.
        this.setMsg_token(loginData.getMsg_token());
        this.setBindMobile(loginData.getBindMobile());
        this.setDeployment(loginData.getDeployment());
        this.setUsedAPP(loginData.getUsedAPP());
        this.setIsSyncBook(loginData.getIsSyncBook());
        this.setAllowHostCall(loginData.getAllowHostCall());
        this.setConfscalePC(loginData.getConfscalePC());
        this.setExpireday(loginData.getExpireday());
        this.setPwdType(loginData.getPwdType());
        this.setCustomerName(loginData.getCustomerName());
        this.setOrganizationId(loginData.getOrganizationId());
        this.setContactsVersion(loginData.getContactsVersion());
        this.setGroupVersion(loginData.getGroupVersion());
        this.setLoginPass(loginData.getLoginPass());
        this.setShowContacts(loginData.getShowContacts());
        // This is the last value copied. The constructor ends with the copied fields set and the
        // row not yet saved, so a create call must follow for the data to reach the table.
        this.setBox(loginData.getBox());

    }

    /**
     * Returns 0 for a bean that has not yet been created in the table. After ORMLite inserts it,
     * this holds the generated key that later update and delete calls use.
     */
    public int getId() {
        return id;
    }

    /**
     * Setting an id by hand makes ORMLite address the row with that key on update or delete, so a
     * mismatched id changes a different row or none at all.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The userId annotation declares no uniqueness, so creating a bean for the same user twice
     * gives two rows with different generated ids.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getMailTemplateLanguage() {
        return mailTemplateLanguage;
    }

    public void setMailTemplateLanguage(String mailTemplateLanguage) {
        this.mailTemplateLanguage = mailTemplateLanguage;
    }

    public String getPcode1() {
        return pcode1;
    }

    public void setPcode1(String pcode1) {
        this.pcode1 = pcode1;
    }

    public String getPcode2() {
        return pcode2;
    }

    public void setPcode2(String pcode2) {
        this.pcode2 = pcode2;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getSelfName() {
        return selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getListConf() {
        return listConf;
    }

    public void setListConf(int listConf) {
        this.listConf = listConf;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getMsg_token() {
        return msg_token;
    }

    public void setMsg_token(String msg_token) {
        this.msg_token = msg_token;
    }

    public int getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(int bindMobile) {
        this.bindMobile = bindMobile;
    }

    public int getBindMail() {
        return bindMail;
    }

    public void setBindMail(int bindMail) {
        this.bindMail = bindMail;
    }

    public int getDeployment() {
        return deployment;
    }

    public void setDeployment(int deployment) {
        this.deployment = deployment;
    }

    public int getUsedAPP() {
        return usedAPP;
    }

    public void setUsedAPP(int usedAPP) {
        this.usedAPP = usedAPP;
    }

    public int getIsSyncBook() {
        return isSyncBook;
    }

    public void setIsSyncBook(int isSyncBook) {
        this.isSyncBook = isSyncBook;
    }

    public int getAllowHostCall() {
        return allowHostCall;
    }

    public void setAllowHostCall(int allowHostCall) {
        this.allowHostCall = allowHostCall;
    }

    public int getConfscalePC() {
        return confscalePC;
    }

    public void setConfscalePC(int confscalePC) {
        this.confscalePC = confscalePC;
    }

    public int getExpireday() {
        return expireday;
    }

    public void setExpireday(int expireday) {
        this.expireday = expireday;
    }

    public int getPwdType() {
        return pwdType;
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public int getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(int loginPass) {
        this.loginPass = loginPass;
    }

    public int getShowContacts() {
        return showContacts;
    }

    public void setShowContacts(int showContacts) {
        this.showContacts = showContacts;
    }

    /**
     * Returns null for a bean read back from the table, because the column is skipped on both
     * write and read. Only a bean built from LoginResp, or one given a value through setPassword,
     * holds a value here.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Affects only this object; because of persisted = false, create and update never write the
     * value.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
    }

    /**
     * Builds a new LoginResp on every call and copies the values back through its setters. The id
     * is not copied. Changes to the returned object do not reach this bean or its row; to save
     * them, build a new BeanLoginData from it and carry the id over with setId.
     */
    public LoginResp toLoginData(){
        LoginResp res = new LoginResp();
        res.setUserStatus(this.getUserStatus());
        res.setUserId(this.getUserId());
        res.setUserName(this.getUserName());
        // When this bean came from a query, getPassword returns null here, so the returned
        // response also has a null password.
        res.setPassword(this.getPassword());
        res.setIcon_url(this.getIcon_url());
        res.setProductType(this.getProductType());
        res.setMailTemplateLanguage(this.getMailTemplateLanguage());
        res.setPcode1(this.getPcode1());
        res.setPcode2(this.getPcode2());
        res.setIdentity(this.getIdentity());
        res.setSiteUrl(this.getSiteUrl());
        res.setSelfName(this.getSelfName());
        res.setEmail(this.getEmail());
        res.setMobile(this.getMobile());
        res.setListConf(this.getListConf());
        res.setBillingCode(this.getBillingCode());
        res.setMsg_token(this.getMsg_token());
        res.setBindMobile(this.getBindMobile());
        res.setDeployment(this.getDeployment());
        res.setUsedAPP(this.getUsedAPP());
        res.setIsSyncBook(this.getIsSyncBook());
        res.setAllowHostCall(this.getAllowHostCall());
        res.setConfscalePC(this.getConfscalePC());
        res.setExpireday(this.getExpireday());
        res.setPwdType(this.getPwdType());
        res.setCustomerName(this.getCustomerName());
        res.setOrganizationId(this.getOrganizationId());
        res.setContactsVersion(this.getContactsVersion());
        res.setGroupVersion(this.getGroupVersion());
        res.setLoginPass(this.getLoginPass());
        res.setShowContacts(this.getShowContacts());
        res.setBox(this.getBox());

        // Nothing here keeps a reference to the returned object, so the caller owns it.
        return res;
    }


}
