/*
 * Holds one schedule entry as a flat set of properties plus four nested value types for the
 * creator, schedule type, remind type and category. Each field has a matching getter and setter
 * that reads or replaces it directly, with no checks. Any combination of values can be set, and
 * the bean enforces no rule linking them, such as an end before a start. Primitive fields start at
 * zero or false, and object fields, including the nested beans, start null.
 */
package com.pririlor.bean;

public class SchedulAddBean {

    /**
     * The four nested beans are null on a new instance. Defaults inside them, such as the category
     * id of 1, apply only once an instance is created and set here.
     */
    private CreatedUserBean CreatedUser;
    private ScheduleTypeBean ScheduleType;
    private RemindTypeBean RemindType;
    private ScheduleCategoryBean ScheduleCategory;
    /**
     * Kept as raw text that nothing here parses; it is stored apart from IsCyclical and
     * CyclicalTitle, and the bean keeps no link between them.
     */
    private String CyclicalSettingXml;
    private String CyclicalTitle;
    /**
     * Reads 0 until set, since an int cannot be null, so this bean alone cannot tell a zero id
     * from an unset one.
     */
    private int ScheduleId;
    private String Title;
    /**
     * Dates and times are stored as separate strings with no format enforced, so a start moment is
     * StartDate and StartTime read together.
     */
    private String StartDate;
    private String EndDate;
    private String StartTime;
    private String EndTime;
    private String Address;
    private String Content;
    /**
     * Defaults to 0, and is stored whether or not IsRemind is true.
     */
    private int RemindValue;
    /**
     * The boolean flags default to false; their accessors are named isIs... because the field
     * names already begin with Is.
     */
    private boolean IsPersonSchedule;
    private boolean IsAllDay;
    private boolean IsCyclical;
    private boolean IsRemind;
    private boolean IsRemindMessage;
    private boolean IsRemindEmail;
    private boolean IsRemindSms;
    private boolean IsSecret;
    private boolean IsImportant;
    private boolean IsFinished;
    private boolean IsEditable;
    private boolean IsOnlyCurrentDept;
    /**
     * Kept as single strings; the bean neither splits them nor matches FinishedObjects against
     * FinishedObjectIds.
     */
    private String FinishedObjects;
    private String FinishedObjectIds;
    /**
     * The double-underscore names are kept as they stand in the accessors, giving get__state,
     * is__changeSummary and get__type.
     */
    private String __state;
    private boolean __changeSummary;
    private String __type;

    public int getScheduleId() {
        return ScheduleId;
    }

    public void setScheduleId(int ScheduleId) {
        this.ScheduleId = ScheduleId;
    }

    /**
     * Title and the other string properties accept null and empty values without complaint.
     */
    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getRemindValue() {
        return RemindValue;
    }

    public void setRemindValue(int RemindValue) {
        this.RemindValue = RemindValue;
    }

    /**
     * Returns the stored instance itself, so changing its name or alias also changes this
     * schedule's remind type.
     */
    public RemindTypeBean getRemindType() {
        return RemindType;
    }

    public void setRemindType(RemindTypeBean RemindType) {
        this.RemindType = RemindType;
    }

    public String getFinishedObjects() {
        return FinishedObjects;
    }

    public void setFinishedObjects(String FinishedObjects) {
        this.FinishedObjects = FinishedObjects;
    }

    public String getFinishedObjectIds() {
        return FinishedObjectIds;
    }

    public void setFinishedObjectIds(String FinishedObjectIds) {
        this.FinishedObjectIds = FinishedObjectIds;
    }

    public String get__state() {
        return __state;
    }

    public void set__state(String __state) {
        this.__state = __state;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean.
     */
    public boolean is__changeSummary() {
        return __changeSummary;
    }

    public void set__changeSummary(boolean __changeSummary) {
        this.__changeSummary = __changeSummary;
    }

    public String get__type() {
        return __type;
    }

    public void set__type(String __type) {
        this.__type = __type;
    }

    public CreatedUserBean getCreatedUser() {
        return CreatedUser;
    }

    public void setCreatedUser(CreatedUserBean CreatedUser) {
        this.CreatedUser = CreatedUser;
    }

    public boolean isIsPersonSchedule() {
        return IsPersonSchedule;
    }

    public void setIsPersonSchedule(boolean IsPersonSchedule) {
        this.IsPersonSchedule = IsPersonSchedule;
    }

    public boolean isIsAllDay() {
        return IsAllDay;
    }

    public void setIsAllDay(boolean IsAllDay) {
        this.IsAllDay = IsAllDay;
    }

    public boolean isIsCyclical() {
        return IsCyclical;
    }

    public void setIsCyclical(boolean IsCyclical) {
        this.IsCyclical = IsCyclical;
    }

    public boolean isIsRemind() {
        return IsRemind;
    }

    public void setIsRemind(boolean IsRemind) {
        this.IsRemind = IsRemind;
    }

    public boolean isIsRemindMessage() {
        return IsRemindMessage;
    }

    public void setIsRemindMessage(boolean IsRemindMessage) {
        this.IsRemindMessage = IsRemindMessage;
    }

    public boolean isIsRemindEmail() {
        return IsRemindEmail;
    }

    public void setIsRemindEmail(boolean IsRemindEmail) {
        this.IsRemindEmail = IsRemindEmail;
    }

    public boolean isIsRemindSms() {
        return IsRemindSms;
    }

    public void setIsRemindSms(boolean IsRemindSms) {
        this.IsRemindSms = IsRemindSms;
    }

    public boolean isIsSecret() {
        return IsSecret;
    }

    public void setIsSecret(boolean IsSecret) {
        this.IsSecret = IsSecret;
    }

    public boolean isIsImportant() {
        return IsImportant;
    }

    public void setIsImportant(boolean IsImportant) {
        this.IsImportant = IsImportant;
    }

    public boolean isIsFinished() {
        return IsFinished;
    }

    public void setIsFinished(boolean IsFinished) {
        this.IsFinished = IsFinished;
    }

    public boolean isIsEditable() {
        return IsEditable;
    }

    public void setIsEditable(boolean IsEditable) {
        this.IsEditable = IsEditable;
    }

    public boolean isIsOnlyCurrentDept() {
        return IsOnlyCurrentDept;
    }

    public void setIsOnlyCurrentDept(boolean IsOnlyCurrentDept) {
        this.IsOnlyCurrentDept = IsOnlyCurrentDept;
    }

    public String getCyclicalSettingXml() {
        return CyclicalSettingXml;
    }

    public void setCyclicalSettingXml(String CyclicalSettingXml) {
        this.CyclicalSettingXml = CyclicalSettingXml;
    }

    public String getCyclicalTitle() {
        return CyclicalTitle;
    }

    public void setCyclicalTitle(String CyclicalTitle) {
        this.CyclicalTitle = CyclicalTitle;
    }

    public ScheduleCategoryBean getScheduleCategory() {
        return ScheduleCategory;
    }

    public void setScheduleCategory(ScheduleCategoryBean ScheduleCategory) {
        this.ScheduleCategory = ScheduleCategory;
    }

    public ScheduleTypeBean getScheduleType() {
        return ScheduleType;
    }

    public void setScheduleType(ScheduleTypeBean ScheduleType) {
        this.ScheduleType = ScheduleType;
    }

    /**
     * Creator identity as two strings, both null until set.
     */
    public static class CreatedUserBean {

        private String UserId;
        private String Name;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }

    /**
     * New instances carry the name Item1, the value shown in the comment below, until setName
     * replaces it, and that replacement may be null.
     */
    public static class ScheduleTypeBean {
        /**
         * name : Item1
         */

        private String name = "Item1";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }



    }

    /**
     * Pairs a name with an AliasBean. Because alias is null until set, calling
     * getAlias().getZh_CN() on a fresh instance throws NullPointerException.
     */
    public static class RemindTypeBean {

        private String name;
        private AliasBean alias;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public AliasBean getAlias() {
            return alias;
        }

        public void setAlias(AliasBean alias) {
            this.alias = alias;
        }

        /**
         * Holds a single zh_CN string, null until set.
         */
        public static class AliasBean {

            private String zh_CN;

            public String getZh_CN() {
                return zh_CN;
            }

            public void setZh_CN(String zh_CN) {
                this.zh_CN = zh_CN;
            }
        }
    }

    /**
     * New instances start with ScheduleCategoryId 1 rather than 0, so a category that is created
     * and never set still reports 1.
     */
    public static class ScheduleCategoryBean {
        /**
         * ScheduleCategoryId : 1
         */

        private int ScheduleCategoryId = 1;

        public int getScheduleCategoryId() {
            return ScheduleCategoryId;
        }

        public void setScheduleCategoryId(int ScheduleCategoryId) {
            this.ScheduleCategoryId = ScheduleCategoryId;
        }
    }
}
