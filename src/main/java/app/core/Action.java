/*
 * Base type for a unit of work that is run through its single perform method.
 */
package app.core;

public abstract class Action {
	
	public abstract void perform();
	
}
