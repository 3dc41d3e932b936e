/*
 * Callback an implementer receives when an animation has finished.
 */
package com.mivevan.app.smpp.listeners;

public interface AnimationEndtListener 
{
	public void onAnimationEnd();
}
