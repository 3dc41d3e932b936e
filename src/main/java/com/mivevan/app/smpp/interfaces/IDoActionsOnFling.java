/*
 * Callbacks an implementer supplies for left and right swipe gestures.
 */
package com.mivevan.app.smpp.interfaces;

public interface IDoActionsOnFling 
{
	public void doActionsAtSwipeLeft();
	public void doActionsAtSwipeRight();
}
