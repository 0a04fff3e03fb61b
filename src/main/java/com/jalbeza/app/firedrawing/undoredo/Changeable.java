/*
 * Contract for undoable steps: redo reapplies a change, undo reverts it.
 */
package com.jalbeza.app.firedrawing.undoredo;

public interface Changeable {
    void redo();
    void undo();
}
