package com.jalbeza.app.firedrawing.domain;

import com.jalbeza.app.firedrawing.Const;

/**
 * Base for tool settings; every tool starts with selectSize "small".
 */
public abstract class Tool implements Const{
	
	public String selectSize = "small";

}
