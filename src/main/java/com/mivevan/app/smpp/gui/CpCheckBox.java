/*
 * Draws one of two supplied bitmaps at its top-left corner to show a checked or unchecked state.
 * The state changes only through setChecked, which swaps the bitmap, redraws and notifies an
 * optional CompoundButton listener.
 */
package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CompoundButton;

public class CpCheckBox extends View{
	
	private boolean isChecked;
	
	private Bitmap selectedBmp;
	
	private Bitmap unselectedBmp;
	
	private Bitmap currentBitmap;
	
	private CompoundButton.OnCheckedChangeListener listener;
	
	public CpCheckBox(Context ctx,Bitmap paramSelectedBmp,Bitmap paramUnselectedBmp) {
		super(ctx);
		selectedBmp=paramSelectedBmp;
		unselectedBmp=paramUnselectedBmp;
		listener=null;
		currentBitmap=unselectedBmp; 
		// The listener is still null here, so construction never fires a callback.
		this.setChecked(false);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(currentBitmap,0,0, null);
	}
	public void setChecked(boolean checked)
	{
		this.isChecked=checked;
		if(this.isChecked)
		{
			currentBitmap=selectedBmp;
		}else {
			currentBitmap=unselectedBmp;
		}
		invalidate();
		if(listener!=null)
		{
			// Null is passed as the button because this view is not a CompoundButton, and the
			// listener fires even when the state did not change.
			listener.onCheckedChanged(null, checked);
		}
	}
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l)
	{
		this.listener=l;
	}
	public boolean getCheckedStatus()
	{
		return isChecked;
	}
}
