/*
 * Plain record of one brush's position, scale, size, animation name and animation progress. It is
 * built when the drawing is saved to JSON.
 */
package com.jalbeza.app.firedrawing.undoredo;

import com.google.common.base.MoreObjects;

public class SavedBrush {
    public int width = 0;
    public int height = 0;
    public float x;
    public float y;
    public long elapsedTime = 0;
    public int currentFrame = 0;
    public String selectedAnim;
    public float scale;

    public SavedBrush(float x, float y, float scale, String selectedAnim, int width, int height, long elapsedTime, int currentFrame) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.selectedAnim = selectedAnim;
        this.width = width;
        this.height = height;
        // Only the remainder modulo 1000 is kept, so an elapsed time of 2350 is stored as 350.
        this.elapsedTime = elapsedTime % 1000;
        this.currentFrame = currentFrame;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("width", width)
                .add("height", height)
                .add("x", x)
                .add("y", y)
                .add("elapsedTime", elapsedTime)
                .add("currentFrame", currentFrame)
                .add("selectedAnim", selectedAnim)
                .add("scale", scale)
                .toString();
    }
}
