/*
 * A single action with no argument and no result, run on demand.
 */
package com.mivevan.app.smpp.interfaces;

public interface IGenericAction 
{
	public void doAction();
}
