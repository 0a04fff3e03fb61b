/*
 * One recorded point of a freehand or eraser stroke: its position, color, stroke width, kind, a
 * position string and whether it glows.
 */
package com.jalbeza.app.firedrawing.undoredo;

public class SavedPaint {
    public float x;
    public float y;
    public float stroke = 1;
    public int color;
    public PaintType paintType;
    public String position;
    public boolean glow = false;

    public SavedPaint(float x, float y, int color, float stroke, PaintType paintType, String position, boolean glow) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.paintType = paintType;
        this.position = position;
        this.stroke = stroke;
        this.glow = glow;
    }
}
