/*
 * Converts the drawn cells into the digit string that is stored and compared as the pattern.
 */
package com.lorrono.lovelockscreen.internal.widget;

import com.lorrono.lovelockscreen.internal.Point;

import java.util.List;

public class LockPatternUtils {

    /**
     * The string a pattern is saved and compared as: one digit a cell, row * 3 + column.
     */
    public static String patternToStringFromPoint(List<Point> pattern) {
        StringBuilder builder = new StringBuilder();
        for (Point point : pattern) {
            // E.g. row 1, column 2 gives digit 5, and cells 0, 1, 2, 5, 8 give "01258".
            builder.append(point.row * 3 + point.column);
        }
        return builder.toString();
    }
}
