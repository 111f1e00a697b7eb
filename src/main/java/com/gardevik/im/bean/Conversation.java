/*
 * Holds one conversation entry as a plain mutable bean: ids, counts and kinds as ints, plus name,
 * content, date, subname and contact phone and mail strings. The fifteen-argument constructor
 * fills fifteen of its eighteen fields, and setters change any of them later; the class has no
 * equality or validation logic.
 */
package com.gardevik.im.bean;

/**
 * Field declarations are scattered between the accessors; the constructor's parameter order, not
 * declaration order, decides which argument lands in which field.
 */
public class Conversation {
    private int id;
    private int headimg;
    private String name;
    private String content;
    private int newnum;

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    private String talkdate;
    /**
     * platid is not a constructor parameter, so it stays 0 until setPlatid is called; fromplatid
     * and msgtype behave the same way.
     */
    private int platid;
    private int top;

    private int fromplatid;

    private int employee_id;

    private String mobilephone;

    private String workphone;


    private int membertype;

    public int getMembertype() {
        return membertype;
    }

    public void setMembertype(int membertype) {
        this.membertype = membertype;
    }

    private String workemail;

    private int grouptype;

    private int sex;
    private String subname;

    private int msgtype;

    public int getFromplatid() {
        return fromplatid;
    }

    public void setFromplatid(int fromplatid) {
        this.fromplatid = fromplatid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getNewnum() {
        return newnum;
    }

    public void setNewnum(int newnum) {
        this.newnum = newnum;
    }


    public int getPlatid() {
        return platid;
    }

    public void setPlatid(int platid) {
        this.platid = platid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * The argument order is id, headimg, name, content, talkdate, employee_id, the three contact
     * strings, sex, newnum, grouptype, subname, membertype, top. Swapping two adjacent ints such
     * as sex and newnum still compiles but stores each value in the other's field.
     */
    public Conversation(int id, int headimg, String name, String content, String talkdate, int employee_id, String mobilephone, String workphone, String workemail, int sex, int newnum, int grouptype, String subname, int membertype, int top) {
        super();
        this.id = id;
        this.headimg = headimg;
        this.name = name;
        this.content = content;
        this.talkdate = talkdate;
        this.employee_id = employee_id;
        this.mobilephone = mobilephone;
        this.workphone = workphone;
        this.workemail = workemail;
        this.sex = sex;
        this.newnum = newnum;
        this.grouptype = grouptype;
        this.subname = subname;
        this.membertype = membertype;
        this.top = top;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeadimg() {
        return headimg;
    }

    public void setHeadimg(int headimg) {
        this.headimg = headimg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTalkdate() {
        return talkdate;
    }

    public void setTalkdate(String talkdate) {
        this.talkdate = talkdate;
    }

    public int getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(int employee_id) {
        this.employee_id = employee_id;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getWorkphone() {
        return workphone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    public String getWorkemail() {
        return workemail;
    }

    public void setWorkemail(String workemail) {
        this.workemail = workemail;
    }


}
