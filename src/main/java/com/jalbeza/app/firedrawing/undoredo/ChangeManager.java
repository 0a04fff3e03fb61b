package com.jalbeza.app.firedrawing.undoredo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo history. Changes are added after they were applied; undo takes back the newest
 * one and makes it redoable, and a new change drops what could be redone.
 */
public class ChangeManager {
    private final Deque<Changeable> undoStack = new ArrayDeque<Changeable>();
    private final Deque<Changeable> redoStack = new ArrayDeque<Changeable>();

    public void addChangeable(Changeable changeable) {
        undoStack.push(changeable);
        redoStack.clear();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public void redo() {
        Changeable changeable = redoStack.pop();
        changeable.redo();
        undoStack.push(changeable);
    }

    public void undo() {
        Changeable changeable = undoStack.pop();
        changeable.undo();
        redoStack.push(changeable);
    }
}
