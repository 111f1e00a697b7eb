package com.cydelix.tangmeeting.chat;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/** 字符串转义的工具类 */
public class StringEscapeUtil {

    /**
     * <p>Unescapes a string containing HTML entity escapes.</p>
     *
     * @param str the String to unescape, may be null
     * @return a new unescaped String, <code>null</code> if null string input
     */
    public static String unescapeHtml(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Pre-sizes the buffer to 1.5 times the input, because escaping usually makes the text
            // longer.
            StringWriter writer = new StringWriter((int) (str.length() * 1.5));
            unescapeHtml(writer, str);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
        }
        return str;
    }
    
    /**
     * <p>Escapes the characters in a <code>String</code> using HTML entities.</p>
     *
     * @param str the <code>String</code> to escape, may be null
     * @return a new escaped <code>String</code>, <code>null</code> if null string input
     *
     * @see #unescapeHtml(String)
     */
    public static String escapeHtml(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                StringWriter writer = new StringWriter((int) (str.length() * 1.5));
                escapeHtml(writer, str);
                return writer.toString();
            } catch (IOException ioe) {
                // this should never ever happen while writing to a StringWriter
            }
        }
        return str;
    }

    /**
     * <p>Escapes the characters in a <code>String</code> using HTML entities.</p>
     *
     * @param writer The <code>Writer</code> to write the escaped string into, may not be null
     * @param string the <code>String</code> to escape, may be null
     * @throws IllegalArgumentException if the <code>Writer</code> is <code>null</code>
     * @throws IOException if error occurs on underlying Writer
     * @see #unescapeHtml(Writer, String)
     */
    public static void escapeHtml(Writer writer, String string) throws IOException {
        // The writer is checked before the string, so a null writer throws even when the string is
        // null.
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        if (string == null) {
            return;
        }
        // All character mapping is done by the Entities.HTML table.
        Entities.HTML.escape(writer, string);
    }
    
    /**
     * <p>Unescapes a string containing HTML entity escapes.</p>
     *
     * @param writer The <code>Writer</code> used to output the unescaped characters, may not be null
     * @param string The <code>String</code> to unescape, may be null
     * @throws IllegalArgumentException if the <code>Writer</code> is <code>null</code>
     * @throws IOException if error occurs on underlying Writer
     * @see #escapeHtml(Writer, String)
     */
    public static void unescapeHtml(Writer writer, String string) throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        if (string == null) {
            return;
        }
       Entities.HTML.unescape(writer, string);
    }
    
    /**
     * Sample run: unescaping "&amp;" gives "&", and escaping "&amp;" escapes its ampersand again.
     */
    public static void main(String[] args) {
    	System.out.println(unescapeHtml("&amp;"));
    	System.out.println(escapeHtml("&amp;"));
    	System.out.println(escapeHtml("'"));
    	System.out.println(unescapeHtml("&#39;"));
    }

}
