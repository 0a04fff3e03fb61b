/*
 * Tests that ChangeManager undoes the newest change first, that redo reapplies the last undone
 * one, and that adding a change drops what could be redone. The log shows that addChangeable does
 * not call redo itself.
 */
package com.jalbeza.app.firedrawing.undoredo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChangeManagerTest {

    /**
     * Records each call in order, so the test can compare the full sequence.
     */
    private final List<String> done = new ArrayList<>();

    private Changeable step(final String name) {
        return new Changeable() {
            public void redo() {
                done.add("redo " + name);
            }

            public void undo() {
                done.add("undo " + name);
            }
        };
    }

    @Test
    public void undoTakesBackTheNewestRedoReappliesAndANewChangeDropsTheRedoable() {
        ChangeManager manager = new ChangeManager();
        manager.addChangeable(step("a"));
        manager.addChangeable(step("b"));
        manager.undo();
        manager.undo();
        assertFalse(manager.canUndo());
        manager.redo();
        // Adding c here discards b, which could still have been redone.
        manager.addChangeable(step("c"));
        assertFalse(manager.canRedo());
        manager.undo();
        assertEquals("[undo b, undo a, redo a, undo c]", done.toString());
    }
}
