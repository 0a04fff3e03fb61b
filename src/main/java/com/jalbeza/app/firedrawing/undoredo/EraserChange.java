/*
 * Undo step for an eraser action that both removed brushes and recorded eraser paints. Redo
 * removes the buffered brushes and adds the paints back, and undo does the reverse. Both finish
 * with redrawPaint, so the painted layer follows the changed paint list.
 */
package com.jalbeza.app.firedrawing.undoredo;

import com.jalbeza.app.firedrawing.Const;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.view.DrawingView;

import java.util.List;

public class EraserChange extends DrawChange implements Const {
    protected List<SavedPaint> undoBufferPaint;

    public EraserChange(DrawingView drawingView, List<Brush> undoBuffer, List<SavedPaint> undoBufferPaint) {
        super(drawingView, undoBuffer);
        this.undoBufferPaint = undoBufferPaint;
    }

    @Override
    public void redo() {
        drawingView.getBrushes().removeAll(undoBuffer);
        drawingView.getSavedPaints().addAll(undoBufferPaint);
        drawingView.redrawPaint();
    }

    @Override
    public void undo() {
        drawingView.getBrushes().addAll(undoBuffer);
        drawingView.getSavedPaints().removeAll(undoBufferPaint);
        drawingView.redrawPaint();
    }

}
