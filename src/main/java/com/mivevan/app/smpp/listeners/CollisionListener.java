/*
 * Receives the view that reported a collision, such as a dragged SongItemView.
 */
package com.mivevan.app.smpp.listeners;

import android.view.View;

public interface CollisionListener 
{
	public void onCollision(View v);
}
