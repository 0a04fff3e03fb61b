/*
 * Paint tool whose getter steps through a list of animation names on each call.
 */
package com.jalbeza.app.firedrawing.domain;

import java.util.List;

public class RandomPaintTool extends PaintTool{
	private List<String> selectedAnims;
	private int x;
	
	public RandomPaintTool(List<String> selectedAnims) {
		this.selectedAnims = selectedAnims;
		x = 0;
	}
	
	private int mod(int x,int y){
		if (y == 0) // a single animation
			return 0;
		if (x == 0)
			return 1;
		int result = x%y;
		return result > 0 ? result + 1 : result;
	}
	
	@Override
	public String getSelectedAnim() {
		// Three names give indexes 1, 2, 0, 1 on successive calls; one name always gives 0; the
		// list must not be empty.
		x = mod(x, selectedAnims.size()-1);
		return selectedAnims.get(x);
	}
}
