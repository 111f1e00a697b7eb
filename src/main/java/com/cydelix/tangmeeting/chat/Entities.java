package com.cydelix.tangmeeting.chat;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTML entity table StringEscapeUtil escapes and unescapes chat text with: the markup
 * characters and a few common named entities by name, any other entity by its decimal or hex
 * code. Text that is not an entity is written as it is.
 */
class Entities {
    /**
     * Values are decimal code points. Names and values must each be unique, or valueToName keeps
     * only the last name given for a value.
     */
    static final Entities HTML = new Entities(new String[][]{
            {"quot", "34"}, {"amp", "38"}, {"lt", "60"}, {"gt", "62"}, {"apos", "39"},
            {"nbsp", "160"}, {"copy", "169"}, {"reg", "174"}, {"middot", "183"}, {"yen", "165"}});

    private final Map<String, Integer> nameToValue = new HashMap<>();
    private final Map<Integer, String> valueToName = new HashMap<>();

    private Entities(String[][] entities) {
        for (String[] entity : entities) {
            int value = Integer.parseInt(entity[1]);
            nameToValue.put(entity[0], value);
            valueToName.put(value, entity[0]);
        }
    }

    /**
     * Writes the markup characters " &amp; &lt; &gt; as named entities; everything else unchanged.
     */
    void escape(Writer writer, String str) throws IOException {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // valueToName has an entry for each of these four characters. Testing another
            // character without a table entry makes get return null, and write then throws.
            if (c == '"' || c == '&' || c == '<' || c == '>') {
                writer.write('&');
                writer.write(valueToName.get((int) c));
                writer.write(';');
            } else {
                writer.write(c);
            }
        }
    }

    /**
     * Replaces every known named entity and every &amp;#NNN; or &amp;#xHH; with its character; an
     * unknown or unterminated entity stays as written.
     */
    void unescape(Writer writer, String str) throws IOException {
        int i = 0;
        int length = str.length();
        while (i < length) {
            char c = str.charAt(i);
            // A semicolon is looked for only after an ampersand; -1 makes the check below fail for
            // every other character.
            int semi = c == '&' ? str.indexOf(';', i + 1) : -1;
            // Needs at least one character between the ampersand and the semicolon, so "&;" is
            // written as it stands.
            if (semi > i + 1) {
                String entity = str.substring(i + 1, semi);
                Integer value = null;
                // "&#;" with nothing after the hash is looked up by name, misses, and stays as
                // text.
                if (entity.charAt(0) == '#' && entity.length() > 1) {
                    try {
                        char x = entity.charAt(1);
                        // "&#x41;" and "&#65;" both give 'A'. "&#x;" fails to parse and stays as
                        // text. A negative number parses but fails the code point check below.
                        value = x == 'x' || x == 'X'
                                ? Integer.parseInt(entity.substring(2), 16)
                                : Integer.parseInt(entity.substring(1));
                    } catch (NumberFormatException e) {
                        value = null;
                    }
                } else {
                    value = nameToValue.get(entity);
                }
                // A code point above U+FFFF is written as a surrogate pair.
                if (value != null && Character.isValidCodePoint(value)) {
                    writer.write(Character.toChars(value));
                    i = semi + 1;
                    continue;
                }
            }
            // With no match only the ampersand is written, and scanning resumes right after it. In
            // "&foo &amp;" the first try reads "foo &amp" as the name and misses; the later
            // "&amp;" still becomes '&'.
            writer.write(c);
            i++;
        }
    }
}
