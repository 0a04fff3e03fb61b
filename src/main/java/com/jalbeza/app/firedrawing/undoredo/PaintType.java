/*
 * Kind of a saved paint point, paint or eraser, with codes 1 and 2.
 */
package com.jalbeza.app.firedrawing.undoredo;

public enum PaintType {
    PAINT(1),
    ERASER(2);
    private int type;

    private PaintType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
