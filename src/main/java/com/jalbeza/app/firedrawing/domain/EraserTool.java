/*
 * Tool carrying the name of its selected animation in a public field.
 */
package com.jalbeza.app.firedrawing.domain;

public class EraserTool extends Tool{
	public String selectedAnim;
}
