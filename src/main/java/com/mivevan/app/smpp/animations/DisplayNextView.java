/*
 * Relays the end of a flip animation: when the animation finishes, it calls the optional end
 * listener and then posts a SwapViews task onto image1's queue. The stored boolean is passed
 * through unchanged, so it selects which image SwapViews shows next.
 */
package com.mivevan.app.smpp.animations;

import android.view.animation.Animation;

import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.listeners.AnimationEndtListener;

public final class DisplayNextView implements Animation.AnimationListener {
	private boolean mCurrentView;
	AlbumArtImageView image1;
	AlbumArtImageView image2;
	AnimationEndtListener animEndListener;
	public DisplayNextView(boolean currentView, AlbumArtImageView image1,AlbumArtImageView image2) {
		mCurrentView = currentView;
		this.image1=image1;
		this.image2=image2;
		animEndListener=null;

	}

	public void setOnAnimEndListener(AnimationEndtListener animListener)
	{
		this.animEndListener=animListener;
	}

	public void onAnimationStart(Animation animation) {
		
	}

	public void onAnimationEnd(Animation animation) {
		if(this.animEndListener!=null)
		{
			animEndListener.onAnimationEnd();
		}
		// Posting defers the swap until after this callback returns, and it runs on image1's UI
		// thread.
		image1.post(new SwapViews(mCurrentView,image1,image2));
	}

	public void onAnimationRepeat(Animation animation) {
		
	}
}
