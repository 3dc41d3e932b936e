/*
 * Plays the second half of a flip between two image views: hides one, makes the other visible and
 * focused, then animates it with a Flip3dAnimation that decelerates over 500 ms.
 */
package com.mivevan.app.smpp.animations;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mivevan.app.smpp.gui.AlbumArtImageView;

public final class SwapViews implements Runnable {
	private boolean mIsFirstView;
	AlbumArtImageView image1;
	AlbumArtImageView image2;

	public SwapViews(boolean isFirstView,AlbumArtImageView image1,AlbumArtImageView image2) {
		mIsFirstView = isFirstView;
		this.image1=image1;
		this.image2=image2;
	}

	public void run() {
		// The pivot comes from image1's size even when image2 is the one animated.
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		// True reveals image2 with a start value of -90; false reveals image1 with 90, so the two
		// directions mirror each other.
		if (mIsFirstView) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			image2.requestFocus();
			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			image2.setVisibility(View.GONE);
			image1.setVisibility(View.VISIBLE);
			image1.requestFocus();
			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}
		rotation.setDuration(500);
		// Fill-after keeps the animation's final transform applied once it ends.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		if (mIsFirstView) {
			image2.startAnimation(rotation);
		} else {
			image1.startAnimation(rotation);
		}
	}
}
