/*
 * Callbacks an implementer supplies for single taps and long taps.
 */
package com.mivevan.app.smpp.interfaces;

public interface IDoActionsOnTap 
{
	public void doActionsOnLongTap();
	public void doActionsOnSingleTap();
}
