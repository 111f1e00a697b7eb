package com.cydelix.tangmeeting.invitation.areacode;

import java.io.Serializable;

/**
 * One country or region of the area-code picker: its name, dialling code (e.g. "+86"), the name's
 * pinyin and the letter it is sorted under.
 */
public class SortModel implements Serializable {
    private String name;
    private String code;
    /**
     * Only stored here; this class never derives it from name.
     */
    private String pinyin;
    /**
     * The letter the entry is filed under in the picker. It is set apart from pinyin, and nothing
     * here keeps the two consistent.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
