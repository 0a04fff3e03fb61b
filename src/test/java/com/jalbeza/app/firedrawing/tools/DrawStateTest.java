/*
 * Tests DrawState.getJsonString on a DrawingView holding 4005 paints, with x set to each paint's
 * index, and one brush. The JSON is read back with Gson. Only the last 4000 paints should survive,
 * so the first kept paint has x 5. The brush's elapsed time of 2350 ms should be stored as 350,
 * its remainder after whole seconds.
 */
package com.jalbeza.app.firedrawing.tools;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.jalbeza.app.firedrawing.domain.Brush;
import com.jalbeza.app.firedrawing.domain.Frame;
import com.jalbeza.app.firedrawing.undoredo.PaintType;
import com.jalbeza.app.firedrawing.undoredo.SavedChange;
import com.jalbeza.app.firedrawing.undoredo.SavedPaint;
import com.jalbeza.app.firedrawing.view.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawStateTest {

    @Test
    public void keepsTheLast4000PaintsAndTheElapsedTimeWithinASecond() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4005; i++) {
            view.getSavedPaints().add(new SavedPaint(i, 0, 0, 1, PaintType.PAINT, "MOVETO", false));
        }
        Brush brush = new Brush();
        brush.frames.add(new Frame(null, 200));
        brush.setElapsedTime(2350);
        view.getBrushes().add(brush);

        SavedChange saved = new Gson().fromJson(DrawState.getJsonString(view), SavedChange.class);
        assertEquals(4000, saved.getPaints().size());
        assertEquals(5f, saved.getPaints().get(0).x, 0f);
        assertEquals(350, saved.getBrushes().get(0).elapsedTime);
    }
}
