package com.tang.addressbook;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese names, for sorting and grouping by letter.
 */
public class PinyinUtil {
    private static Transliterator transliterator;

    /**
     * The pinyin of each Chinese character, without tones or spaces ("张三" gives "zhangsan");
     * other characters stay as they are. Null gives "".
     */
    public static synchronized String hanziToPinyin(String hanzi) {
        if (hanzi == null) {
            return "";
        }
        // Created on first use; the synchronized method also keeps two calls from using the
        // instance at once.
        if (transliterator == null) {
            // Latin-ASCII drops the tone marks that Han-Latin produces.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder sb = new StringBuilder();
        // Steps by code point, so characters stored as surrogate pairs are read whole.
        for (int i = 0; i < hanzi.length(); ) {
            int cp = hanzi.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            sb.append(Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN
                    ? transliterator.transliterate(ch).replace(" ", "") : ch);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
