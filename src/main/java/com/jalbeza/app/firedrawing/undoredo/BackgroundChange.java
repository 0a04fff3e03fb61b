package com.jalbeza.app.firedrawing.undoredo;

import com.jalbeza.app.firedrawing.domain.Frame;
import com.jalbeza.app.firedrawing.view.DrawingView;

/**
 * Records a background swap. The old state is read in the constructor, so build it before the view
 * is changed.
 */
public class BackgroundChange implements Changeable {
    Frame bitmap = null;
    Frame newBitmap = null;
    Integer color = null;
    Integer newColor = null;
    DrawingView drawingView;


    public BackgroundChange(DrawingView drawingView) {
        this.drawingView = drawingView;
        this.color = drawingView.getSelectedBackgroundColor();
        bitmap = drawingView.getSelectedBackground();
    }

    public BackgroundChange(DrawingView drawingView, Frame bitmap) {
        this(drawingView);
        this.newBitmap = bitmap;
    }

    public BackgroundChange(DrawingView drawingView, Integer color) {
        this(drawingView);
        this.newColor = color;
    }

    @Override
    public void redo() {
        // Both values are applied, so a change built with only a bitmap sets the color to null,
        // and one built with only a color sets the bitmap to null. The color goes first, because
        // setting it drops the bitmap.
        drawingView.setSelectedBackgroundColor(newColor, false);
        drawingView.setSelectedBackground(newBitmap, false);

    }

    @Override
    public void undo() {
        drawingView.setSelectedBackgroundColor(color, false);
        drawingView.setSelectedBackground(bitmap, false);
    }


}
