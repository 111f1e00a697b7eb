/*
 * Maps one contact to the contact_local table through ORMLite annotations, and converts it to and
 * from other contact shapes. Data rows from the Android contacts provider are passed one at a time
 * to setData, which routes phone, email and organization values by MIME type into the in-memory
 * phones and emails maps or into the company field. getPhoneExtra and getEmailExtra then pick one
 * value back out of those maps. initPinyinKey derives the letters and szm sort keys from the name
 * and phone, so both must be set before it runs. The static converters build upload items from a
 * list of these objects and build one object from a server response item, while toBeanContact
 * copies the stored columns into a BeanContact.
 */
package com.cydelix.db.bean;

import android.provider.ContactsContract;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.http.biz.req.ContactUploadReqNew;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.tang.addressbook.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "contact_local")
public class BeanContactLocal {
    /**
     * Primary key that ORMLite generates when the row is created; toBeanContact copies it across
     * unchanged.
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
    /**
     * Uppercase pinyin of the name, or the phone itself when the name is blank, as filled in by
     * initPinyinKey.
     */
    @DatabaseField(columnName = "letters", canBeNull = true)
    private String letters;
    @DatabaseField(columnName = "company", canBeNull = true)
    private String company;
    /**
     * First character of letters in uppercase; convertFromRespBean replaces it with "#" when that
     * character is not a letter from A to Z.
     */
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

    @DatabaseField(columnName = "org_name", canBeNull = true)
    private String orgName;
    @DatabaseField(columnName = "position", canBeNull = true)
    private String position;
    /**
     * convertFromRespBean sets this and userId to the same string, but toBeanContact passes this
     * field, not userId, as the BeanContact user id.
     */
    @DatabaseField(columnName = "puid")
    private String puid;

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

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Fills the sort keys. With a blank name, both letters and name become the phone; otherwise
     * letters is the uppercased pinyin of the name. szm then takes the first character of letters,
     * and keeps its old value when letters is blank. Example: a blank name with phone
     * "13800000000" gives name and letters "13800000000" and szm "1".
     */
    public void initPinyinKey() {
        if (StringUtils.isBlank(getName())) {
            setLetters(getPhone());
            setName(getPhone());
        } else {
            setLetters(PinyinUtil.hanziToPinyin(getName()).toUpperCase());
        }
        // The check keeps substring(0, 1) from running on an empty letters value, which would
        // throw.
        if (StringUtils.isNotBlank(getLetters())) {
            setSzm(getLetters().substring(0, 1).toUpperCase());
        }
    }

    /**
     * Log tag used by toDataBeanList.
     */
    public static final String TAG = "BeanContactLocal";

    /**
     * Routes one contact-provider data row by its MIME type: phone rows go to setPhoneByType,
     * email rows to setEmailByType and organization rows to setOrgByType, each with the row's type
     * code. A null or empty MIME type or value, or any other MIME type, leaves the object
     * unchanged.
     */
    public void setData(String mimeType, int type, String data) {
        if (mimeType == null || mimeType.length() == 0 || data == null || data.length() == 0) {
            return;
        }
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setPhoneByType(type, data);
        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setEmailByType(type, data);
        } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setOrgByType(type, data);
        }

    }

    /**
     * Phone numbers keyed by the PHONE_ constants. It has no DatabaseField annotation, so ORMLite
     * does not store it, and a second number of the same type replaces the first because put
     * overwrites the key.
     */
    public Map<String, String> phones = new HashMap<>();

    /**
     * Email addresses keyed by the EMAIL_ constants; like phones it is not stored by ORMLite, and
     * a repeated type keeps only the last value.
     */
    public Map<String, String> emails = new HashMap<>();

    /**
     * 手机
     */
    public static final String PHONE_MOBILE = "mobileNumber";

    /**
     * 工作
     */
    public static final String PHONE_WORK = "workNumber";

    /**
     * 工作传真
     */
    public static final String PHONE_WORKFAX_NUMBER = "workFaxNumber";

    /**
     * 家庭
     */
    public static final String PHONE_HOME = "homeNumber";

    /**
     * 家庭传真
     */
    public static final String PHONE_HOMEFAX_NUMBER = "homeFaxNumber";

    /**
     * 寻呼机
     */
    public static final String PHONE_PAGER_NUMBER = "pagerNumber";

    /**
     * 其他
     */
    public static final String PHONE_OTHER = "otherNumber";

    /**
     * 快速拨号
     */
    public static final String PHONE_QUICK_NUMBER = "quickNumber";

    /**
     * 公司总机
     */
    public static final String PHONE_COMPANYMAIN_NUMBER = "companyMainNumber";

    /**
     * 工作手机
     */
    public static final String PHONE_WORKMOBILE_NUMBER = "workMobileNumber";

    /**
     * Turns an Android phone type code into a PHONE_ key and stores the number under it.
     * TYPE_CALLBACK is stored as PHONE_QUICK_NUMBER, and any code without a case, such as a custom
     * or main number, is dropped by the default branch.
     */
    public void setPhoneByType(int type, String data) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phones.put(PHONE_MOBILE, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phones.put(PHONE_WORK, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                phones.put(PHONE_WORKFAX_NUMBER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phones.put(PHONE_HOME, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                phones.put(PHONE_HOMEFAX_NUMBER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                phones.put(PHONE_COMPANYMAIN_NUMBER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                phones.put(PHONE_OTHER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                phones.put(PHONE_PAGER_NUMBER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                phones.put(PHONE_WORKMOBILE_NUMBER, data);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                phones.put(PHONE_QUICK_NUMBER, data);
                break;
            default:
                break;
        }
    }

    /**
     * Fixed order of six of the phone keys; the fax, pager and quick-dial keys are not in it.
     */
    public static final String[] PhoneKeySeq = {
            PHONE_WORKMOBILE_NUMBER,
            PHONE_MOBILE,
            PHONE_OTHER,
            PHONE_HOME,
            PHONE_WORK,
            PHONE_COMPANYMAIN_NUMBER,
    };
    public static final String EMAIL_HOME = "homeEmail";
    public static final String EMAIL_CUSTOME = "customEmail";
    public static final String EMAIL_OTHER = "otherEmail";
    public static final String EMAIL_WORK = "workEmail";
    public static final String EMAIL_MOBILE = "mobileEmail";

    /**
     * Fixed order of all five email keys.
     */
    public static final String[] EmailKeySeq = {
            EMAIL_HOME,
            EMAIL_CUSTOME,
            EMAIL_OTHER,
            EMAIL_WORK,
            EMAIL_MOBILE,
    };

    /**
     * Stores an email under the EMAIL_ key for its Android type code; TYPE_CUSTOM goes to
     * EMAIL_CUSTOME and any code without a case is dropped.
     */
    public void setEmailByType(int type, String data) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                emails.put(EMAIL_HOME, data);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                emails.put(EMAIL_WORK, data);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                emails.put(EMAIL_CUSTOME, data);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                emails.put(EMAIL_MOBILE, data);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                emails.put(EMAIL_OTHER, data);
                break;
            default:
                break;
        }

    }

    /**
     * Only an organization row of TYPE_CUSTOM sets company; rows of every other organization type
     * are ignored.
     */
    public void setOrgByType(int type, String data) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
                setCompany(data);
                break;
            default:
                break;
        }

    }

    /**
     * Returns one non-empty email from the map, or "" when there is none. The non-empty values are
     * copied into a new HashMap and the first entry of its iteration is returned, so which email
     * is chosen follows the HashMap's key order, not the order of the checks below or EmailKeySeq.
     */
    public String getEmailExtra() {
        String strEmail = "";
        // The null check covers emails being replaced, since it is a public field that callers can
        // assign.
        if (emails != null && emails.size() > 0) {
            Map<String, String> realEmails = new HashMap<>();
            String strOtherEmail = emails.get(EMAIL_OTHER);
            if (strOtherEmail != null && strOtherEmail.length() > 0) {
                realEmails.put(EMAIL_OTHER, strOtherEmail);
            }

            String strHomeEmail = emails.get(EMAIL_HOME);
            if (strHomeEmail != null && strHomeEmail.length() > 0) {
                realEmails.put(EMAIL_HOME, strHomeEmail);
            }
            String strCustomeEmail = emails.get(EMAIL_CUSTOME);
            if (strCustomeEmail != null && strCustomeEmail.length() > 0) {
                realEmails.put(EMAIL_CUSTOME, strCustomeEmail);
            }
            String strWorkEmail = emails.get(EMAIL_WORK);
            if (strWorkEmail != null && strWorkEmail.length() > 0) {
                realEmails.put(EMAIL_WORK, strWorkEmail);
            }
            String strMobileEmail = emails.get(EMAIL_MOBILE);
            if (strMobileEmail != null && strMobileEmail.length() > 0) {
                realEmails.put(EMAIL_MOBILE, strMobileEmail);
            }

            if (realEmails != null && realEmails.size() > 0) {
                for (Map.Entry<String, String> entry : realEmails.entrySet()) {
                    strEmail = entry.getValue();
                    break;
                }
            }
        }
        return strEmail;
    }

    /**
     * Same selection as getEmailExtra, but only over the other, home, work and mobile numbers; a
     * number stored only under the work-mobile, company-main, fax, pager or quick key is never
     * returned here and yields "".
     */
    public String getPhoneExtra() {
        String strPhoneNumber = "";
        if (phones != null && phones.size() > 0) {
            Map<String, String> realPhones = new HashMap<>();
            String strOtherNum = phones.get(PHONE_OTHER);
            if (strOtherNum != null && strOtherNum.length() > 0) {
                realPhones.put(PHONE_OTHER, strOtherNum);
            }

            String strHomeNum = phones.get(PHONE_HOME);
            if (strHomeNum != null && strHomeNum.length() > 0) {
                realPhones.put(PHONE_HOME, strHomeNum);
            }
            String strWorkNum = phones.get(PHONE_WORK);
            if (strWorkNum != null && strWorkNum.length() > 0) {
                realPhones.put(PHONE_WORK, strWorkNum);
            }
            String strMobileNum = phones.get(PHONE_MOBILE);
            if (strMobileNum != null && strMobileNum.length() > 0) {
                realPhones.put(PHONE_MOBILE, strMobileNum);
            }


            if (realPhones != null && realPhones.size() > 0) {
                for (Map.Entry<String, String> entry : realPhones.entrySet()) {
                    strPhoneNumber = entry.getValue();
                    break;
                }
            }
        }
        return strPhoneNumber;
    }

    /**
     * Copies the stored columns into a new BeanContact. The phones and emails maps are not carried
     * over, and the target's user id comes from puid rather than userId.
     */
    public BeanContact toBeanContact() {
        BeanContact beanContact = new BeanContact();
        beanContact.setGid(getGid());
        beanContact.setId(getId());
        beanContact.setcId(getcId());
        beanContact.setName(getName());
        beanContact.setNameAbb(getNameAbb());
        beanContact.setPhone(getPhone());
        beanContact.setEmail(getEmail());
        beanContact.setLetters(getLetters());
        beanContact.setCompany(getCompany());
        beanContact.setOrgName(getOrgName());
        beanContact.setSzm(getSzm());
        beanContact.setUserId(getPuid());
        beanContact.setAvatar(getAvatar());
        beanContact.setRawDataId(getRawDataId());
        beanContact.setStatus(getStatus());
        beanContact.setPosition(getPosition());
        return beanContact;
    }

    /**
     * Builds one upload item per contact with its email, name, phone and pinyin letters, in list
     * order, and logs each name. An empty list gives an empty result.
     */
    public static List<ContactUploadReqNew.DataBean> toDataBeanList(List<BeanContactLocal> beanContactLocals) {
        List<ContactUploadReqNew.DataBean> dataBeanList = new ArrayList<>();
        for (BeanContactLocal beanContactLocal : beanContactLocals) {
            ContactUploadReqNew.DataBean dataBean = new ContactUploadReqNew.DataBean();
            dataBean.setEmail(beanContactLocal.getEmail());
            dataBean.setDisplay_name(beanContactLocal.getName());
            dataBean.setMobile(beanContactLocal.getPhone());
            dataBean.setName_pinyin(beanContactLocal.getLetters());
            dataBeanList.add(dataBean);
            Log.i(TAG, "name-->" + dataBean.getDisplay_name());
        }
        return dataBeanList;
    }

    /**
     * Builds a contact from a server list item. Name and phone are set first because initPinyinKey
     * derives letters and szm from them; the remaining fields follow, szm is then normalised and
     * status is marked "SERVER".
     */
    public static BeanContactLocal convertFromRespBean(ContactListResp.DataBean dataBean) {
        BeanContactLocal beanContact = new BeanContactLocal();
        beanContact.setName(dataBean.getDisplay_name());
        beanContact.setPhone(dataBean.getMobile());
        beanContact.initPinyinKey();
        beanContact.setEmail(dataBean.getEmail());
        beanContact.setCompany(dataBean.getCompany_name());
        beanContact.setOrgName(dataBean.getOrg_name());
        beanContact.setId(String.valueOf(dataBean.getContact_id()));
        // szm becomes "#" when letters does not start with it or when its first character lies
        // outside A to Z. Example: a blank name with phone "13800000000" gives szm "1", which is
        // below 'A', so it becomes "#"; a name whose pinyin starts with L keeps "L".
        if (!StringUtils.startsWith(beanContact.getLetters(), beanContact.getSzm())
                || (beanContact.getSzm().length() > 0 && (beanContact.getSzm().charAt(0) < 'A' || beanContact.getSzm().charAt(0) > 'Z'))) {
            beanContact.setSzm("#");
        }
        beanContact.setStatus("SERVER");
        // Keeps the email from the response; getEmailExtra() is used only when that email is
        // blank.
        beanContact.setEmail(StringUtils.isNotBlank(beanContact.getEmail()) ? beanContact.getEmail() : beanContact.getEmailExtra());
        // Nothing calls setData on this new object, so emails is empty and the fallback above
        // yields "" whenever the response email is blank. The avatar is chosen from the name,
        // which by now may be the phone.
        beanContact.setAvatar(ThemeUtil.getRandomAvator(beanContact.getName()));
        beanContact.setPosition(dataBean.getPosition());
        // userId and puid both hold the response user id as text; toBeanContact reads puid.
        beanContact.setUserId(String.valueOf(dataBean.getUser_id()));
        beanContact.setPuid(String.valueOf(dataBean.getUser_id()));
        return beanContact;
    }
}
