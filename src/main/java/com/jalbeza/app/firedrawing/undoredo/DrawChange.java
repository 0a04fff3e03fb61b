/*
 * Undo step for brushes added in one drawing action. Redo adds the buffered brushes back to the
 * view's brush list, and undo removes every element equal to any of them.
 */
package com.jalbeza.app.firedrawing.undoredo;

import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.view.DrawingView;

import java.util.List;

public class DrawChange implements Changeable {
    protected DrawingView drawingView;
    protected final List<Brush> undoBuffer;

    public DrawChange(DrawingView drawingView, List<Brush> undoBuffer) {
        this.drawingView = drawingView;
        this.undoBuffer = undoBuffer;
    }

    @Override
    public void redo() {
        drawingView.getBrushes().addAll(undoBuffer);
    }

    @Override
    public void undo() {
        drawingView.getBrushes().removeAll(undoBuffer);
    }

}
