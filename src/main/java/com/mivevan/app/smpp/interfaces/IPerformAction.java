/*
 * Runs an action chosen by integer id, with one boolean argument.
 */
package com.mivevan.app.smpp.interfaces;

public interface IPerformAction 
{
	public void performAction(int ActionID,boolean param1);
}
