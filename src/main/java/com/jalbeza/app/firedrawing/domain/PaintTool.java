/*
 * Tool holding a selected animation name; RandomPaintTool overrides the getter to rotate names.
 */
package com.jalbeza.app.firedrawing.domain;

public class PaintTool extends Tool {
	
	private String selectedAnim;

	public String getSelectedAnim() {
		return selectedAnim;
	}

	public void setSelectedAnim(String selectedAnim) {
		this.selectedAnim = selectedAnim;
	}
	

}
