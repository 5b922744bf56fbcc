/*
 * Immutable cell coordinates; LockPatternView creates the nine instances once and reuses them, so
 * cells compare by identity.
 */
package com.lorrono.lovelockscreen.internal;

/**
 * One cell of the 3x3 pattern grid.
 */
public class Point {
    public final int row;
    public final int column;

    public Point(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
