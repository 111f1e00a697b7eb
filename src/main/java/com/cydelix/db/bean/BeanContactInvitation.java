/*
 * Stores a contact invitation as a row in the contact_invitation table. Its static factory folds a
 * whole set of contacts from the all-contacts response into a single row. The factory joins names,
 * phones, emails and avatars into separator-delimited strings and stamps the row with the meeting
 * user id held by LoginContext. The remaining fields are plain accessors, and Serializable lets
 * instances pass through Java serialization.
 */
package com.cydelix.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.tangmeeting.state.LoginContext;

import java.io.Serializable;
import java.util.Set;

@DatabaseTable(tableName = "contact_invitation")
public class BeanContactInvitation implements Serializable {

    /**
     * Generated primary key. The id column below is a separate text value that the factory does
     * not set.
     */
    @DatabaseField(canBeNull = false, columnName = "gid",generatedId = true)
    private int gid;
    @DatabaseField(canBeNull = true, columnName = "id")
    private String id;
    /**
     * Stored as a String, unlike the int cId in BeanContact. The factory fills it with the meeting
     * user id rather than with any contact's value.
     */
    @DatabaseField(canBeNull = true, columnName = "cId")
    private String cId;
    @DatabaseField(canBeNull = true, columnName = "name")
    private String name;
    @DatabaseField(canBeNull = true, columnName = "nameAbb")
    private String nameAbb;
    @DatabaseField(canBeNull = true, columnName = "phone")
    private String phone;
    @DatabaseField(canBeNull = true, columnName = "email")
    private String email;
    @DatabaseField(canBeNull = true, columnName = "letters")
    private String letters;
    @DatabaseField(canBeNull = true, columnName = "company")
    private String company;
    @DatabaseField(canBeNull = true, columnName = "szm")
    private String szm;
    @DatabaseField(canBeNull = true, columnName = "userId")
    private String userId;
    @DatabaseField(canBeNull = true, columnName = "avatar")
    private String avatar;
    @DatabaseField(canBeNull = true, columnName = "rawDataId")
    private int rawDataId;
    @DatabaseField(canBeNull = true, columnName = "status")
    private String status;
    /**
     * The field from maps to the column from_where, so query builders must use that column name.
     */
    @DatabaseField(canBeNull = true, columnName = "from_where")
    private String from;
    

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

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    
    /**
     * Requires a non-empty set: with no contacts each builder stays empty and deleteCharAt(-1)
     * throws StringIndexOutOfBoundsException. Values appear in the set's iteration order. The four
     * strings stay aligned position by position because each contact appends exactly one item to
     * each. id, letters, szm, company, status and from are left null, and gid is left for the
     * database.
     */
    public static BeanContactInvitation getBeanContactInvitation(Set<GetAllContactsResp.Contacts> beanCollections) {
        BeanContactInvitation beanContactInvitation = new BeanContactInvitation();
        StringBuilder name = new StringBuilder("");
        StringBuilder phone = new StringBuilder("");
        StringBuilder email = new StringBuilder("");
        StringBuilder avatar = new StringBuilder("");

        // join each field with the ideographic comma, '' for empty values
        for (GetAllContactsResp.Contacts contactBean : beanCollections) {
            String contactName = contactBean.getName();
            String contactPhone = contactBean.getPhone();
            String contactEmail = contactBean.getEmail();
            String contactAvatar = contactBean.getAvatar();

            // TextUtils.isEmpty treats null and "" alike. A missing value therefore becomes the
            // two-character placeholder '' instead of being skipped, which keeps the item counts
            // equal across the four strings.
            if (!TextUtils.isEmpty(contactName)) {
                name.append(contactName + "\u3001");
            } else {
                name.append("''" + "\u3001");
            }
            if (!TextUtils.isEmpty(contactPhone)) {
                phone.append(contactPhone + "\u3001");
            } else {
                phone.append("''" + "\u3001");
            }
            if (!TextUtils.isEmpty(contactEmail)) {
                email.append(contactEmail + "\u3001");
            } else {
                email.append("''" + "\u3001");
            }
            if (!TextUtils.isEmpty(contactAvatar)) {
                avatar.append(contactAvatar + "\u3001");
            } else {
                avatar.append("''" + "\u3001");
            }
        }
        // Each contact adds exactly one single-character separator after its value, so removing
        // the last char drops only the final separator. For example, names Ann and empty build
        // "Ann、''、", which becomes "Ann、''".
        beanContactInvitation.setName(name.deleteCharAt(name.length() - 1).toString());
         beanContactInvitation.setAvatar(avatar.deleteCharAt(avatar.length()-1).toString());
        beanContactInvitation.setEmail(email.deleteCharAt(email.length()-1).toString());
        beanContactInvitation.setPhone(phone.deleteCharAt(phone.length()-1).toString());
        // The value comes from the LoginContext singleton at call time, so the result depends on
        // the session state held when the factory runs.
        beanContactInvitation.setcId(LoginContext.getInstance().getMeetingUserId());
        return beanContactInvitation;
    }
}
