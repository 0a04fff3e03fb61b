package com.jalbeza.app.firedrawing;

/**
 * Marker shared by the app's classes; it holds no members.
 */
public interface Const {
}
