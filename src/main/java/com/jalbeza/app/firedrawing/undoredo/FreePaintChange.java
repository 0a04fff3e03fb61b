/*
 * Undo step for freehand paint points. Redo appends the buffered points to the view's saved paints
 * and undo removes them. Each then calls redrawPaint, so the painted layer is rebuilt from the
 * list.
 */
package com.jalbeza.app.firedrawing.undoredo;

import com.jalbeza.app.firedrawing.view.DrawingView;

import java.util.List;

public class FreePaintChange implements Changeable {
    final List<SavedPaint> undoBuffer;
    DrawingView drawingView;

    public FreePaintChange(DrawingView drawingView, List<SavedPaint> undoBuffer) {
        this.drawingView = drawingView;
        this.undoBuffer = undoBuffer;
    }

    @Override
    public void redo() {
        drawingView.getSavedPaints().addAll(undoBuffer);
        drawingView.redrawPaint();
    }

    @Override
    public void undo() {
        drawingView.getSavedPaints().removeAll(undoBuffer);
        drawingView.redrawPaint();
    }
}
