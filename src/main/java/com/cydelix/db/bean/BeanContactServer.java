/*
 * Maps a contact from the server list to the contact_server table through ORMLite annotations. The
 * second constructor copies display fields from a server list item and parses cId into an int,
 * using 0 unless the source value is non-blank and numeric. id, rawDataId and status stay unset by
 * that constructor, and gid is left for ORMLite to generate. initPinyinKey can recompute letters
 * and szm from the current name and phone, replacing the copied values.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.reference.util.StringUtils;
import com.tang.addressbook.PinyinUtil;

@DatabaseTable(tableName = "contact_server")
public class BeanContactServer {

    /**
     * Primary key that ORMLite generates when the row is created.
     */
    @DatabaseField(columnName = "gid", generatedId = true, canBeNull = false)
    private int gid;
    @DatabaseField(columnName = "id", canBeNull = true)
    private String id;
    @DatabaseField(columnName = "cId", canBeNull = true)
    private int cId;
    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;
    @DatabaseField(columnName = "nameAbb", canBeNull = true)
    private String nameAbb;
    @DatabaseField(columnName = "phone", canBeNull = true)
    private String phone;
    @DatabaseField(columnName = "email", canBeNull = true)
    private String email;
    @DatabaseField(columnName = "letters", canBeNull = true)
    private String letters;
    @DatabaseField(columnName = "company", canBeNull = true)
    private String company;
    @DatabaseField(canBeNull = true, columnName = "szm")
    private String szm;
    @DatabaseField(canBeNull = true, columnName = "userId")
    private String userId;
    @DatabaseField(columnName = "avatar", canBeNull = true)
    private String avatar;
    @DatabaseField(columnName = "rawDataId", canBeNull = true)
    private int rawDataId;
    @DatabaseField(columnName = "status", canBeNull = true)
    private String status;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows it reads.
     */
    public BeanContactServer() {

    }

    public BeanContactServer(ContactsListData.ContactsListBean contactsListBean) {
        // Example: a source cId of "42" becomes 42, while a blank value or "abc" leaves it at 0.
        int cId = 0;
        if (StringUtils.isNotBlank(contactsListBean.getCId()) && StringUtils.isNumeric(contactsListBean.getCId())) {
            cId = Integer.parseInt(contactsListBean.getCId());
        }
        setcId(cId);
        setName(contactsListBean.getName());
        setNameAbb(contactsListBean.getNameAbb());
        setPhone(contactsListBean.getPhoneDefault());
        setEmail(contactsListBean.getEmailDefault());
        // letters and szm are copied as given rather than derived; initPinyinKey derives them from
        // the name instead.
        setLetters(contactsListBean.getLetters());
        setCompany(contactsListBean.getCompany());
        setSzm(contactsListBean.getSzm());
        setUserId(contactsListBean.getUserId());
        setAvatar(contactsListBean.getAvatar());
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAbb() {
        return nameAbb;
    }

    public void setNameAbb(String nameAbb) {
        this.nameAbb = nameAbb;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSzm() {
        return szm;
    }

    public void setSzm(String szm) {
        this.szm = szm;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRawDataId() {
        return rawDataId;
    }

    public void setRawDataId(int rawDataId) {
        this.rawDataId = rawDataId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * With a blank name, letters is set to the phone and name is then set from letters, so both
     * end up equal to the phone; otherwise letters is the uppercased pinyin of the name. szm is
     * the first character of letters in uppercase and stays unchanged when letters is blank.
     */
    public void initPinyinKey() {
        if (StringUtils.isBlank(getName())) {
            setLetters(getPhone());
            setName(getLetters());
        } else {
            setLetters(PinyinUtil.hanziToPinyin(getName()).toUpperCase());
        }
        // The check keeps substring(0, 1) from running on an empty letters value, which would
        // throw.
        if (StringUtils.isNotBlank(getLetters())) {
            setSzm(getLetters().substring(0, 1).toUpperCase());
        }
    }
}
