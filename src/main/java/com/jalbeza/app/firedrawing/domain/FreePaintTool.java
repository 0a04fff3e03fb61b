/*
 * Freehand painting settings: stroke width and color, each with a default.
 */
package com.jalbeza.app.firedrawing.domain;

public class FreePaintTool extends Tool {
	public Integer stroke = 1;
	public Integer color = 0xffc169fb; 
}
