/*
 * Matches a keyword inside a value. Value characters are skipped until one equals the keyword's
 * first character, and from there the rest of the keyword must follow without a gap. Null input,
 * or a keyword longer than the value, gives false.
 */
package com.ralrodor.apps.disease.dictionary.util;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) return false;

        int m = 0;
        int k = 0;

        if (keyword.length() > value.length()) return false;

        // An empty keyword matches any value
        if (keyword.length() == 0) return true;

        while(k < value.length()) {

            if (isKorean(value.charAt(k)) && isInitialSound(keyword.charAt(m))) {
                if (keyword.charAt(m) == getInitialSound(value.charAt(k))) {
                    m++;
                    k++;

                } else if (m > 0) { // 이전에 검색어가 검색된 글자가 있을 경우
                    break;

                } else {
                    k++;
                }

            } else if (keyword.charAt(m) == value.charAt(k)) {
                // Example: for value "fever" and keyword "ver", f and e are skipped, then v, e and
                // r match and the check below returns true.
                m++;
                k++;

            } else if (m > 0) { // 이전에 검색어가 검색된 글자가 있을 경우
                // Once part of the keyword has matched, the first mismatch ends the search, and no
                // later start position is tried.
                break;

            } else {
                k++;
            }

            if (m == keyword.length()) {
                return true;
            }
        }

        return (m == keyword.length());
    }


    private static boolean isKorean(char ch) {
        return false;
    }

    private static boolean isInitialSound(char ch) {
        return false;
    }

    private static char getInitialSound(char ch) {
        return ch;
    }

}
