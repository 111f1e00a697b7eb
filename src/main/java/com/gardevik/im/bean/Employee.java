/*
 * Holds one contact-directory entry that is serializable and sorts by its order field through
 * compareTo. The constructors fill different subsets of fields: a top tree node with a count, a
 * leaf node with platfromid, a second-level node with both, a short phone card, a contact card
 * with a head image, and a full contact record. Fields a constructor skips stay null or zero.
 * Every constructor that takes sex turns the code "0" into 男 and any other value into 女, while
 * setSex stores its argument unchanged. The three limit flags start as true and currentToken
 * starts as an empty string.
 */
package com.gardevik.im.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 员工 实体类
 */
public class Employee implements Serializable,Comparable<Employee>{


    /**
     * Int platform number; only the phone-card constructor and setPlatid set it, and it is
     * separate from the string platfromid.
     */
    private int platid;
    private String userid;
    private String username;
    private String usercode;
    private String sex;
    private String phone;
    private String fax;
    private String adress;
    private String postcode;
    private String email;
    private String mainpage;
    private String usersignature;
    private String other;
    private String companyname;
    private String departmentname;
    private String depid;
    private String post;
    private String title;
    private String workaddress;
    private String workphone;
    private String workfax;
    private String subnumber;
    private String workemail;

    /**
     * Spelled as it stands and read through getPlatfromid; only the leaf and second-level node
     * constructors and setPlatfromid fill it.
     */
    private String platfromid;
    //用来标示手机号码
    private String mobilePhone;

    private String headImage;

    private int memberType;
    private String memberTypeName;
    //是否有直系下属
    private String isDirectUnder;

    /**
     * Stored as text and set only by the three tree-node constructors or setLevel; other
     * constructors leave it null.
     */
    private String level;

    /**
     * Only the node constructors that take a count fill this, so it stays 0 for the leaf and
     * contact variants.
     */
    private int count;

    /**
     * This is the only key compareTo uses, so suborder and groupId have no effect on sorting.
     */
    private int order;
    private int suborder;
    private int groupId;

    //设置临时token
    private String currentToken = "";

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    //打电话限制
    private boolean isLmitCall = true;

    //VPN限制
    private boolean isLimitedVPN = true;

    //对讲机限制
    private boolean isLimitedVUI = true;

    /**
     * Leaves every field at its default, so the limit flags are true, currentToken is empty and
     * all other text fields are null.
     */
    public Employee() {
        super();
    }

    /**
     * Sets only platid, mobilePhone, workphone and workemail. No sex mapping runs here, so sex
     * stays null.
     */
    public Employee(int plat, String userPhone,String workPhone,String workMail) {
        platid = plat;
        mobilePhone=userPhone;
        workphone=workPhone;
        workemail=workMail;
    }

    /**
     * 通讯录最上面显示的通讯录一级节点
     */
    public Employee(String userid, String username, String sex,
                    String usersignature, String level,int count) {
        // Top-node variant: platfromid is left null and count is taken from the caller.
        this.userid = userid;
        this.username = username;

        //处理一下男性和女性
        if ("0".equals(sex)) {
            // Only the exact string "0" reaches this branch. Because equals is called on the
            // literal, a null sex goes to the else branch without throwing, so both "1" and null
            // become 女.
            this.sex = "男";
        } else {
            this.sex = "女";
        }
        this.usersignature = usersignature;
        this.level = level;
        this.count = count;
    }

    /**
     * 通讯录叶子节点（最后的一层员工）
     */
    public Employee(String userid, String username, String sex,
                    String usersignature,String platfromid,String level) {
        // Leaf variant: it stores platfromid and level but not count, which stays 0.
        this.userid = userid;
        this.username = username;

        //处理一下男性和女性
        if ("0".equals(sex)) {
            this.sex = "男";
        } else {
            this.sex = "女";
        }
        this.usersignature = usersignature;
        this.platfromid = platfromid;
        this.level = level;

    }

    /**
     * 通讯录中 一级节点下面的 二级节点（各个通讯录）
     */
    public Employee(String userid, String username, String sex,
                    String usersignature,String platfromid,String level,int count) {
        // Second-level variant: it uses the same sex mapping as the other node constructors and
        // fills both platfromid and count.
        this.userid = userid;
        this.username = username;

        //处理一下男性和女性
        if ("0".equals(sex)) {
            this.sex = "男";
        } else {
            this.sex = "女";
        }
        this.usersignature = usersignature;
        this.platfromid = platfromid;
        this.level = level;
        this.count = count;
    }

    /**
     * Contact-card variant: wokProvince goes into workaddress, userCompany into departmentname and
     * userScreen into post. sex is not touched, so it stays null, and the address goes into email,
     * not workemail.
     */
    public Employee(String userName, String userPhone,String workPhone,String userEmail,String wokProvince,String userCompany,String userScreen,String headImage) {
        username=userName;
        mobilePhone=userPhone;
        workphone=workPhone;
        email=userEmail;
        this.workaddress=wokProvince;
        this.departmentname=userCompany;
        this.post=userScreen;
        this.headImage=headImage;
    }

    public Employee(String userid, String username, String usercode,
                    String sex, String phone, String mobilePhone, String fax, String adress,
                    String postcode, String email, String mainpage,
                    String usersignature, String other, String companyname,
                    String departmentname, String post, String title,
                    String workaddress, String workphone, String workfax,
                    String subnumber, String workemail) {
        // Fills every text contact field, including mobilePhone, with the same sex mapping. It
        // leaves platid, platfromid, level, count, depid and headImage at their defaults.
        super();
        this.userid = userid;
        this.username = username;
        this.usercode = usercode;
        if ("0".equals(sex)) {
            this.sex = "男";
        } else {
            this.sex = "女";
        }
        this.phone = phone;
        this.mobilePhone=mobilePhone;
        this.fax = fax;
        this.adress = adress;
        this.postcode = postcode;
        this.email = email;
        this.mainpage = mainpage;
        this.usersignature = usersignature;
        this.other = other;
        this.companyname = companyname;
        this.departmentname = departmentname;
        this.post = post;
        this.title = title;
        this.workaddress = workaddress;
        this.workphone = workphone;
        this.workfax = workfax;
        this.subnumber = subnumber;
        this.workemail = workemail;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    /**
     * Stores the value as given, without the "0"-to-男 mapping the constructors apply, so callers
     * must pass the text to be shown.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMainpage(String mainpage) {
        this.mainpage = mainpage;
    }

    public void setUsersignature(String usersignature) {
        this.usersignature = usersignature;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrder() {
        return order;
    }

    public int getPlatid() {
        return platid;
    }
    public void setPlatid(int platid) {
        this.platid = platid;
    }
    public void setOrder(int order) {
        this.order = order;
    }

    public int getSuborder() {
        return suborder;
    }

    public void setSuborder(int suborder) {
        this.suborder = suborder;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkaddress(String workaddress) {
        this.workaddress = workaddress;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    public void setWorkfax(String workfax) {
        this.workfax = workfax;
    }

    public void setSubnumber(String subnumber) {
        this.subnumber = subnumber;
    }

    public void setWorkemail(String workemail) {
        this.workemail = workemail;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone=mobilePhone;
    }

    public String getMobilePhone(){
        return mobilePhone;
    }

    public String getFax() {
        return fax;
    }

    public String getAdress() {
        return adress;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getEmail() {
        return email;
    }

    public String getMainpage() {
        return mainpage;
    }

    public String getUsersignature() {
        return usersignature;
    }

    public void setDepid(String depid) {
        this.depid = depid;
    }

    public String getOther() {
        return other;
    }
    public String getDepid() {
        return depid;
    }
    public String getCompanyname() {
        return companyname;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public String getPost() {
        return post;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkaddress() {
        return workaddress;
    }

    public String getWorkphone() {
        return workphone;
    }

    public String getWorkfax() {
        return workfax;
    }

    public String getSubnumber() {
        return subnumber;
    }

    public String getWorkemail() {
        return workemail;
    }

    public void setPlatfromid(String platfromid) {
        this.platfromid = platfromid;
    }

    public String getPlatfromid() {
        return platfromid;
    }

    public String getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public String getIsDirectUnder() {
        return isDirectUnder;
    }

    public void setIsDirectUnder(String subordinateflag) {
        this.isDirectUnder = subordinateflag;
    }

    /**
     * Returns true until setLmitCall stores false; isLimitedVPN and isLimitedVUI behave the same
     * way with their own setters.
     */
    public boolean isLmitCall() {
        return isLmitCall;
    }

    public void setLmitCall(boolean isLmitCall) {
        this.isLmitCall = isLmitCall;
    }

    public boolean isLimitedVPN() {
        return isLimitedVPN;
    }

    public void setLimitedVPN(boolean isLVPN) {
        this.isLimitedVPN = isLVPN;
    }

    public boolean isLimitedVUI() {
        return isLimitedVUI;
    }

    public void setLimitedVUI(boolean isLVUI) {
        this.isLimitedVUI = isLVUI;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int type) {
        this.memberType = type;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String name) {
        this.memberTypeName = name;
    }

    /**
     * setCurrentToken accepts null, so this maps a stored null to an empty string and callers
     * never receive null from here.
     */
    public String getCurrentToken() {
        return currentToken==null?"":currentToken;
    }

    /**
     * Stores the argument unchanged, including null, which getCurrentToken later reads back as an
     * empty string.
     */
    public void setCurrentToken(String json) {
        this.currentToken = json;
    }

    /**
     * Sorts ascending by order alone and returns this entry's order minus the other entry's order.
     * For example, orders 3 and 5 give -2, so this entry comes first, and equal orders give 0.
     */
    @Override
    public int compareTo(@NonNull Employee employee) {
        String emOrder0=getOrder()+"";
        String emOrder1=employee.getOrder()+"";
        // Turning the int into text and parsing it back yields the same number, so the result
        // depends only on the two order values.
        Integer em0=Integer.valueOf(emOrder0);
        Integer em1=Integer.valueOf(emOrder1);
        int e=em0-em1;
        return e;
    }
}
