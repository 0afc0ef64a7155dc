package com.fenteria;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders chapter file names by the first number in them ("2.html" before "10.html"), then by
 * name.
 */
public class ChapterComparator implements Comparator<String> {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    @Override
    public int compare(String a, String b) {
        Matcher ma = NUMBER.matcher(a);
        Matcher mb = NUMBER.matcher(b);
        if (ma.find() && mb.find()) {
            int byNumber = Long.compare(Long.parseLong(ma.group()), Long.parseLong(mb.group()));
            if (byNumber != 0) {
                return byNumber;
            }
        }
        return a.compareTo(b);
    }
}
