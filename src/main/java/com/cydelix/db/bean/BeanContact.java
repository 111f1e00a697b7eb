/*
 * Holds one locally stored contact as an ORMLite row in the contact table and converts it in two
 * directions. The constructor copies a server-side contact bean into a new row object, and
 * toAddressBook builds an entry for an address-book upload request from the stored values. The
 * generated key gid is separate from the string id that both conversions carry. Accessors do no
 * validation, so any text column may be null until set.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.net.http.req.ReqUploadAddressBook;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "contact")
public class BeanContact {

    /**
     * Generated primary key for the local table. The server-copy constructor leaves it at 0 so the
     * database assigns it when the row is created.
     */
    @DatabaseField(canBeNull = true, generatedId = true, columnName = "gid")
    private int                  gid;
    @DatabaseField(canBeNull = true, columnName = "id")
    private String               id;
    /**
     * Kept as an int here, while the invitation table stores its cId as a String.
     */
    @DatabaseField(canBeNull = true, columnName = "cId")
    private int                  cId;
    @DatabaseField(canBeNull = true, columnName = "name")
    private String               name;
    @DatabaseField(canBeNull = true, columnName = "nameAbb")
    private String               nameAbb;
    @DatabaseField(canBeNull = true, columnName = "phone")
    private String               phone;
    @DatabaseField(canBeNull = true, columnName = "email")
    private String               email;
    @DatabaseField(canBeNull = true, columnName = "letters")
    private String               letters;
    @DatabaseField(canBeNull = true, columnName = "company")
    private String               company;
    @DatabaseField(canBeNull = true, columnName = "szm")
    private String               szm;
    @DatabaseField(canBeNull = true, columnName = "userId")
    private String               userId;
    @DatabaseField(canBeNull = true, columnName = "avatar")
    private String               avatar;
    @DatabaseField(canBeNull = true, columnName = "rawDataId")
    private int                  rawDataId;
    @DatabaseField(canBeNull = true, columnName = "status")
    private String            status;

    /**
     * The Java field name differs from its column org_name, so query builders must use the column
     * name.
     */
    @DatabaseField(canBeNull = true, columnName = "org_name")
    private String               orgName;

    @DatabaseField(canBeNull = true, columnName = "position")
    private String               position;
    
    public BeanContact() {
    }

    /**
     * Copies thirteen fields one to one from the server bean. gid stays 0 for the database to
     * assign, and orgName and position are not copied, so they stay null unless set afterwards. A
     * null argument throws NullPointerException at the first getter call.
     */
    public BeanContact(BeanContactServer beanContactServer){

        setId(beanContactServer.getId());
        setcId(beanContactServer.getcId());
        setName(beanContactServer.getName());
        setNameAbb(beanContactServer.getNameAbb());
        setPhone(beanContactServer.getPhone());
        setEmail(beanContactServer.getEmail());
        setLetters(beanContactServer.getLetters());
        setCompany(beanContactServer.getCompany());
        setSzm(beanContactServer.getSzm());
        setUserId(beanContactServer.getUserId());
        setAvatar(beanContactServer.getAvatar());
        setRawDataId(beanContactServer.getRawDataId());
        setStatus(beanContactServer.getStatus());
    }

    /**
     * Builds a fresh upload entry and passes an empty string wherever a stored text value is null,
     * so no null reaches the id, name, nameAbb, company, avatar, letters or szm setters. cId,
     * userId, rawDataId, status, orgName and position are not sent.
     */
    public ReqUploadAddressBook.Contact toAddressBook(){
        ReqUploadAddressBook.Contact contactsBook = new ReqUploadAddressBook.Contact();
        contactsBook.setId(getId() == null ? "" : getId());
        contactsBook.setName(getName() == null ? "" : getName());
        contactsBook.setNameAbb(getNameAbb() == null ? "" : getNameAbb());
        contactsBook.setCompany(getCompany() == null ? "" : getCompany());
        contactsBook.setAvatar(getAvatar() == null ? "" : getAvatar());
        contactsBook.setLetters(getLetters() == null ? "" : getLetters());
        contactsBook.setSzm(getSzm() == null ? "" : getSzm());
        // Exactly one phone entry is always produced, with type "0". A null phone still yields a
        // single entry whose number is empty, for example phone null gives one entry with type "0"
        // and number "".
        ReqUploadAddressBook.AddressBookPhone addressBookPhone = new ReqUploadAddressBook.AddressBookPhone();
        addressBookPhone.setPhoneType("0");
        addressBookPhone.setPhoneNumber(getPhone() == null ? "" : getPhone());
        List<ReqUploadAddressBook.AddressBookPhone> addPhoneList  = new ArrayList<>();
        addPhoneList.add(addressBookPhone);
        contactsBook.setPhone(addPhoneList);
        // Email follows the same rule: one entry with type "0", holding an empty address when
        // email is null.
        ReqUploadAddressBook.AddressBookEmail addressBookEmail = new ReqUploadAddressBook.AddressBookEmail();
        addressBookEmail.setEmailType("0");
        addressBookEmail.setEmailAddress(getEmail() == null ? "" : getEmail());
        List<ReqUploadAddressBook.AddressBookEmail> addEmailList = new ArrayList<>();
        addEmailList.add(addressBookEmail);
        contactsBook.setEmail(addEmailList);
        return contactsBook;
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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
