package com.minolio.common;

import java.util.Arrays;

/**
 * Specialized String processing tools
 */
public class StringTools {

    /**
     * Checks if the parts of given pattern, separated by asterisk (<i>*</i>) characters,
     * appear in given text in the same order.
     *
     * @param text a <i>text</i> to be tested
     * @param pattern a pattern with asterisks as separators
     * @return true if both are null or text contains all pattern parts in order, false in any other case.
     */
    public static boolean wildCardMatch(String text, String pattern) {
        if (text == null && pattern == null) {
            return true;
        }

        if (text == null || pattern == null) {
            return false;
        }

        if (text.equals(pattern)) {
            return true;
        }

        // Empty parts between adjacent asterisks become empty strings, and indexOf of an empty
        // string is 0, so they match without consuming text. split drops trailing empty parts, so
        // "ab*" yields just "ab".
        String[] cards = pattern.split("\\*");
        for (String card : cards) {
            // Parts are only required in order, not anchored, so "xaby" matches "a*b" because the
            // text may have anything before the first part and after the last one.
            int idx = text.indexOf(card);
            if (idx == -1) {
                return false;
            }
            // continue searching after the matched part
            text = text.substring(idx + card.length());
        }
        return true;
    }

    /**
     * Checks if given string complies (matches) a given wild card pattern.
     * Wild card has following meaning: <br> 
     * - a question mark (<i>?</i>) character represents exactly one char in given <i>text</i>. <br>
     * - an asterisk char (<i>*</i>) represents zero or more chars in given <i>text</i>.
     * 
     * @param text a <i>text</i> to be tested for wild card matching
     * @param wildCard a <i>wildCard</i> pattern
     * @return true if given text is matches given wildCard pattern, false in any other case.
     */
    public static boolean matchWildCard(String text, String wildCard) {
        if (text == null && wildCard == null) {
            return true;
        }

        if (text == null || wildCard == null) {
            return false;
        }

        if (text.equals(wildCard)) {
            return true; // this includes 0 length strings
        }
        
        if (wildCard.equals("*")) {
            return true;
        }

        char wc[] = wildCard.toCharArray();
        char tc[] = text.toCharArray();

        // wi: pattern position; starWi: last asterisk seen, or -1; starTi: text position it
        // matched up to. On a mismatch that asterisk takes one more character and the scan
        // resumes after it, so every length of its run is tried.
        int wi = 0;
        int starWi = -1;
        int starTi = 0;
        for (int ti = 0; ti < tc.length; ) {
            if (wi < wc.length && wc[wi] == '*') {
                starWi = wi++;
                starTi = ti;
            } else if (wi < wc.length && (wc[wi] == '?' || wc[wi] == tc[ti])) {
                wi++;
                ti++;
            } else if (starWi != -1) {
                wi = starWi + 1;
                ti = ++starTi;
            } else {
                return false;
            }
        }
        // Text ran out: the remaining pattern may only be asterisks.
        while (wi < wc.length && wc[wi] == '*') {
            wi++;
        }
        return (wi == wc.length);
    }
    
    /**
     * Splits given string (typically a Java method or field name) into several displayable substrings.
     * @param name name to be decomposed
     * @return a decomposed string
     */
    public static String decomposeName(String name)
    {
        if (name == null || name.trim().length() == 0)
            return name;
        // All-uppercase names, such as constants, are returned unchanged.
        if (name.toUpperCase().equals(name))
            return name;
        StringBuffer sb = new StringBuffer();
        sb.append(name.charAt(0));
        for (int i=1; i<name.length(); i++){
            Character ch = name.charAt(i);
            // A space goes before every uppercase letter except the first character, so
            // "getFieldName" becomes "get Field Name"; consecutive capitals are each split, so
            // "URLName" becomes "U R L Name".
            if (Character.isUpperCase(ch)) sb.append(' ');
            sb.append(ch);
        }
        return sb.toString();
    }
    
    /**
     * Returns empty string of a given length (number of spaces).
     * @param len number of spaces in returned string
     * @return string of spaces
     */
    public static String emptyString(int len)
    {
        // A negative len throws NegativeArraySizeException. The bytes use the platform charset,
        // where a space byte decodes to one space character.
        byte buf[] = new byte[len];
        Arrays.fill(buf,(byte)' ');
        return new String(buf);
    }
    
    /**
     * Creates a char array of given length filled with spaces.
     * @param len specified length
     * @return char array filled with spaces
     */
    public static char[] emptyBuffer(int len) {
        char buf[] = new char[len];
        Arrays.fill(buf, ' ');
        return buf;
    }
     
    /**
     * Replaces NL, CR, TAB and FF characters in given source text with spaces, 
     * then replaces any number of sequential space characters with one space char (' '),
     * and finally replaces any single space char (' ') to 'target'.
     *
     * @param s
     * @param whitespaces not used
     * @param target string to replace single spaces with
     * @return null if s is null, trimmed s otherwise
     */
    public static String unifySpaces(String s, String whitespaces, String target) {
        if (s == null) {
            return s;
        }
        
        s = s.replace("\n", " ").replace("\r", " ").replace("\t", " ").replace("\f", " ");

        int idx=0;

        // One replace pass turns four spaces into two, so the loop repeats until no double space
        // remains. The string is not trimmed, so one leading or trailing space can remain.
        while ((idx = s.indexOf("  ")) != -1) {
            s = s.replace("  ", " ");
        }
        // A null target or a single space keeps the spaces as they are.
        if (target!=null && !" ".equals(target)){
            s = s.replace(" ", target);
        }
        return s;
    }

    /**
     * Removes any spaces from given string (incl. NL, TAB, CR and FF characters)
     * @param s string to process
     * @return null if s is null, trimmed s otherwise
     */
    public static String noSpaces(String s)
    {
        if (s == null)
            return s;
        s = s.replace("\n", "").replace("\r", "").replace("\t", "").replace("\f", "").replace(" ", "");
        return s;
    }

    /**
     * Joins rows with "\n". A null row still adds its separator, so the row count is kept. With
     * trimTail, trailing whitespace in each row is dropped.
     */
    public static String toString(boolean trimTail, char[][] chs) {
        StringBuilder sb = new StringBuilder();
        String tail = " \t\n\r\f";

        if (chs != null) {
            for (int i = 0; i < chs.length; i++) {
                char a[] = chs[i];

                if (i > 0) {
                    sb.append("\n");
                }
                if (a == null) {
                    continue;
                }
                if (trimTail) {
                    int i1 = a.length - 1;
                    while (i1 >= 0 && tail.indexOf(a[i1]) != -1) {
                        i1--;
                    }
                    i1++;
                    sb.append(a, 0, i1);
                } else {
                    sb.append(a);
                }
            }
        }
        return sb.toString();
    }

    public static char[][] toChars(String text) {
        if (text == null || text.isEmpty()) {
            return new char[0][0];
        }
        // split drops trailing empty strings, so "a\n\n" gives one row, not three.
        String tt[] = text.split("\n");
        char chs[][] = new char[tt.length][];
        for (int i = 0; i < tt.length; i++) {
            chs[i] = tt[i].toCharArray();
        }
        return chs;
    }

    /**
     * Returns {widest line length, line count}; null or empty gives {0, 0}. Trailing empty lines
     * are not counted.
     */
    public static int[] dim(String text) {
        int r[] = new int[]{0,0};
        if (text == null || text.isEmpty()) {
            return r;
        }
        String tt[] = text.split("\n");
        r[1] = tt.length;
        
        for (String s : tt) {
            
            int tl = s.length();
            if (tl>r[0]) r[0]=tl;
        }
        return r;
    }
}
