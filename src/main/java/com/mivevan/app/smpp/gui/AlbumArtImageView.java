package com.mivevan.app.smpp.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.interfaces.IDoActionsOnFling;
import com.mivevan.app.smpp.interfaces.IDoActionsOnTap;
import com.mivevan.app.smpp.util.Util;

import java.io.File;

/**
 * This class implements a simple custom view that displays an album art image
 * on a given view.The image is represented by a bitmap file that is shown
 * inside an image view. The view also implements a gesture listener, thus
 * providing actions to a fling event.
 * 
 */
public class AlbumArtImageView extends ImageView implements
		GestureDetector.OnGestureListener {

	/**
	 * The path to a bitmap file
	 */
	private String path;

	/**
	 * A bitmap that encapsulates a given bitmap and a reflection on it
	 */
	private Bitmap albumArtBmp;

	/**
	 * The actual bitmap file that has to be displayed
	 */
	private Bitmap bmpFile;

	private String TAG = "AlbumArtImageView";

	/**
	 * The background picture, that can also be empty picture
	 */
	private Bitmap bcgBmp;

	/**
	 * The interface that performs the actions at a left or right swipe
	 */
	private IDoActionsOnFling actionsOnFling;

	/**
	 * The interface that performs the actions at a single tap pr log tap
	 */
	private IDoActionsOnTap actionsOnTap;

	/**
	 * A class that represents the gesture detector
	 */
	private GestureDetector gesture;

	/**
	 * Indicate if this AlbumArtImageView should use gestures
	 */
	private boolean useGesture = true;

	/**
	 * Defines the maximum vertical pixel distance allowed for a swipe gesture
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * Defines the minimum horizontal pixel distance of a swipe gesture
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;

	/**
	 * Defines a relationship in pixels/second that is used to trigger a swipe
	 * gesture
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	/**
	 * A tag object used to associate a string to this view
	 */
	private Object tag;

	/**
	 * The offset from the left border of bcgBmp (so bcgBmp does not have to be
	 * completely covered by bmpFile)
	 * @uml.property  name="leftOffset"
	 */
	private int leftOffset;

	/**
	 * The offset from the right border of bcgBmp (so bcgBmp does not have to
	 * be completely covered by bmpFile)
	 * @uml.property  name="rigthOffset"
	 */
	private int rigthOffset;

	/**
	 * The offset from the bottom border of bcgBmp (so bcgBmp does not have to
	 * be completely covered by bmpFile)
	 * @uml.property  name="bottomOffset"
	 */
	private int bottomOffset;

	/**
	 * The offset from the top border of bcgBmp (so bcgBmp does not have to be
	 * completely covered by bmpFile)
	 * @uml.property  name="topOffset"
	 */
	private int topOffset;

	// varible we use to reduce the dimension by half,etc.
	private BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
	private Context context;

	/**
	 * Public constructor that initializes this view that takes only the parent
	 * view's context as parameter
	 * 
	 * @param ctx
	 *            the parent's view context
	 */
	public AlbumArtImageView(Context ctx) {
		super(ctx);
		// inSampleSize 2 halves each dimension, so a decode has a quarter of the pixels. It is
		// only applied to files of 65 KiB or more.
		bmpOptions.inSampleSize = 2;
		this.context = ctx;
		path = null;
		bcgBmp = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.defaultalbumart2);
		gesture = new GestureDetector(this);
		// The path is still null here, so this only reflects the background. Setting the offsets
		// afterwards makes no difference to this result.
		albumArtBmp = getAlbumArtBitmap();
		actionsOnFling = null;
		leftOffset = 9;
		rigthOffset = 9;
		bottomOffset = 9;
		topOffset = 9;
	}

	public AlbumArtImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		bmpOptions.inSampleSize = 2;
		this.context = ctx;
		path = null;
		// views tagged "small" use the small background and offsets; an untagged view is big
		if (String.valueOf(getTag()).equals("small")) {
			bcgBmp = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.defaultalbumart2small);
			leftOffset = 6;
			rigthOffset = 42;
			bottomOffset = 42;
			topOffset = 6;
		} else {
			bcgBmp = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.defaultalbumart2);
			leftOffset = 9;
			rigthOffset = 9;
			bottomOffset = 9;
			topOffset = 9;
		}

		gesture = new GestureDetector(this);
		albumArtBmp = getAlbumArtBitmap();
		actionsOnFling = null;
	}

	public AlbumArtImageView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		bmpOptions.inSampleSize = 2;
		this.context = ctx;
		path = null;
		bcgBmp = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.defaultalbumart2);
		gesture = new GestureDetector(this);
		albumArtBmp = getAlbumArtBitmap();
		actionsOnFling = null;
		actionsOnTap = null;
		leftOffset = 9;
		rigthOffset = 9;
		bottomOffset = 9;
		topOffset = 9;
	}

	/**
	 * Public constructor that initializes this view that takes the parent
	 * view's context and the path to the image bitmap as parameters
	 * 
	 * @param ctx
	 *            the parent's view context
	 * @param newPath
	 *            the path to the image bitmap
	 */
	public AlbumArtImageView(Context ctx, String newPath) {
		super(ctx);
		bmpOptions.inSampleSize = 2;
		this.context = ctx;
		path = newPath;
		bcgBmp = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.defaultalbumart2);
		gesture = new GestureDetector(this);
		albumArtBmp = getAlbumArtBitmap();
		actionsOnFling = null;
		actionsOnTap = null;
		leftOffset = 9;
		rigthOffset = 9;
		bottomOffset = 9;
		topOffset = 9;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		// The preferred size is twice the background's size in each dimension.
		int preferred = bcgBmp.getWidth() * 2;
		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec) {
		int preferred = bcgBmp.getHeight() * 2;
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST caps the preferred size, and UNSPECIFIED takes the
	 * preferred size. Example: a 120 px wide background prefers 240, so AT_MOST 200 gives 200 and
	 * AT_MOST 300 gives 240.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what
			// we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}
		return measurement;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the composed bitmap unscaled at the top-left corner, over whatever ImageView drew.
		canvas.drawBitmap(albumArtBmp, 0, 0, null);
	}

	/**
	 * Returns a bitmap that consists of the actual album art image drawn over
	 * the background and the reflection of it
	 * 
	 * @return
	 * @see {@link com.mivevan.app.smpp.util.Util.getReflectedBitmap}
	 */
	public Bitmap getAlbumArtBitmap() {
		Bitmap reflectedBitmap = null;
		try {
			// A path of "-1" is treated like null: there is no album art and only the background
			// is reflected.
			if ((this.path != null) && !this.path.equals("-1")) {
				// The composite is exactly the background's size, so the art always lands inside
				// the background.
				Bitmap mainBmp = Bitmap.createBitmap(this.bcgBmp.getWidth(),
						this.bcgBmp.getHeight(), Bitmap.Config.ARGB_8888);
				File fPath = new File(this.path);
				// This uses integer division, so a file only counts as 65 KiB from 66,560 bytes
				// upward. Smaller files, and missing ones (length 0), are decoded at full size.
				if ((fPath.length() / 1024) >= 65) {
					bmpFile = BitmapFactory.decodeFile(this.path, bmpOptions);
				} else {
					bmpFile = BitmapFactory.decodeFile(this.path);
				}
				Canvas canvas = new Canvas(mainBmp);
				canvas.drawBitmap(this.bcgBmp, 0, 0, null);
				// decodeFile returns null when the file can't be decoded. In that case the
				// composite is the background alone.
				if (bmpFile != null) {
					// The art is scaled into the background minus the offsets. Example: a 100x100
					// background with offsets of 9 gives the rect (9,9)-(91,91), which is 82x82.
					canvas.drawBitmap(
							bmpFile,
							null,
							new RectF(leftOffset, topOffset,(this.bcgBmp.getWidth()
									- rigthOffset),(this.bcgBmp.getHeight()
									- bottomOffset)), null);
				}
				reflectedBitmap = Util.getReflectedBitmap(mainBmp);
			} else {
				reflectedBitmap = Util.getReflectedBitmap(this.bcgBmp);
			}
		} catch (OutOfMemoryError ex) {
			Toast.makeText(context, "This image is to big...", Toast.LENGTH_LONG).show();
			reflectedBitmap = Util.getReflectedBitmap(this.bcgBmp);
		}
		return reflectedBitmap;
	}

	/**
	 * Display a new bitmap image on the view
	 * 
	 * @param newPath
	 *            the new path to the bitmap image
	 */
	public void changeBitmap(String newPath) {
		// The bitmap is rebuilt only when the path changes, except that the first path is always
		// applied. Passing null after a path was set drops the art and leaves only the background.
		if (this.path == null) {
			this.path = newPath;
			this.albumArtBmp = getAlbumArtBitmap();
			this.invalidate();
		} else if (!this.path.equals(newPath)) {
			this.path = newPath;
			this.albumArtBmp = getAlbumArtBitmap();
			this.invalidate();
		}
	}

	/**
	 * Set the default bitmap to this view
	 * 
	 * @param resID
	 *            the resource id of the album art image
	 */
	public void changeBitmap(int resID) {

		// The path is cleared so the composite is the new resource alone, not old art drawn on top
		// of it.
		this.path = null;
		this.bcgBmp = null;
		this.albumArtBmp = null;
		this.bcgBmp = BitmapFactory.decodeResource(this.context.getResources(), resID);
		this.albumArtBmp = getAlbumArtBitmap();
		this.invalidate();
	}

	/**
	 * Recycle all bitmaps held by this class.
	 */
	public void recycleBitmaps() {
		// Drawing a recycled bitmap throws. Before the view draws again, albumArtBmp must be
		// rebuilt, for example with setDefaultImage.
		if (bmpFile != null && !bmpFile.isRecycled()) {
			bmpFile.recycle();
		}
		if (!albumArtBmp.isRecycled()) {
			albumArtBmp.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the detector fed with the whole gesture up to the
		// final up event, even though onDown returns false. With gestures off, ImageView handles
		// the touch as usual.
		if (useGesture) {
			gesture.onTouchEvent(event);
			return true;
		}
		else
			return super.onTouchEvent(event);
	}

	public boolean onSingleTapUp(MotionEvent e) {
		if (this.actionsOnTap != null) {
			this.actionsOnTap.doActionsOnSingleTap();
		}
		// Returns false, so the tap is never reported as consumed.
		return false;
	}

	/*
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onLongPress(android.view
	 * .MotionEvent)
	 */
	public void onLongPress(MotionEvent e) {
		if (this.actionsOnTap != null) {
			this.actionsOnTap.doActionsOnLongTap();
		}
	}

	/**
	 * Set the actions that have to be performed upon a left or right swipe
	 * 
	 * @param actions
	 *            the interface instance that has to implement the IDoActions
	 *            interface
	 */
	public void setActions(IDoActionsOnFling actions) {
		this.actionsOnFling = actions;
	}

	/**
	 * Set the actions that have to be performed upon a long tap
	 * 
	 * @param actions
	 *            the interface instance that hast to implement to IDoActions
	 *            interface
	 */
	public void setActionsOnLongTap(IDoActionsOnTap actions) {
		this.actionsOnTap = actions;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Flings that drift more than 250 px vertically trigger nothing.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// Leftward swipe: the start x exceeds the end x by more than 50 px, and the
			// horizontal speed is over 100 px/s. The rightward branch mirrors this.
			if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (this.actionsOnFling != null) {
					this.actionsOnFling.doActionsAtSwipeLeft();
				}
			} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (this.actionsOnFling != null) {
					this.actionsOnFling.doActionsAtSwipeRight();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "swipe failed", e);
		}
		// Always returns false, whether an action ran, no action ran or an exception was caught.
		return false;
	}

	/**
	 * Indicates if this AlbumArtImageView is using the gestures
	 * 
	 * @param newUseGesture
	 *            if nothing else should be done except displaying the image
	 *            false should be passed to this parameter
	 */
	public void setUseGesture(boolean newUseGesture) {
		// When false, touches go to ImageView and no tap or fling actions run.
		this.useGesture = newUseGesture;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	/**
	 * Updates the default background image of this view when the album art file
	 * associated is not available
	 * 
	 * @param newResource
	 *            the id of the new image we want to use as a default bcg image
	 */
	public void setDefaultImage(int newResource) {
		// Same effect as changeBitmap(int).
		this.path = null;
		this.bcgBmp = BitmapFactory.decodeResource(this.context.getResources(), newResource);
		this.albumArtBmp = getAlbumArtBitmap();
		invalidate();
	}

	/**
	 * Sets the left offset of the bmpFile at a measured point-wise basis from
	 * the left border of the bcgBmp
	 * 
	 * @param leftOffset
	 * @uml.property  name="leftOffset"
	 */
	public void setLeftOffset(int leftOffset) {
		// The offset setters don't rebuild the bitmap. New offsets take effect the next time the
		// bitmap is composed, such as by changeBitmap with a new path.
		this.leftOffset = leftOffset;
	}

	/**
	 * Gets the left offset of the bmpFile at a measured point-wise basis from
	 * the left border of the bcgBmp
	 * 
	 * @return
	 * @uml.property  name="leftOffset"
	 */
	public int getLeftOffset() {
		return this.leftOffset;
	}

	/**
	 * Sets the top offset of the bmpFile at a measured point-wise basis from
	 * the top border of the bcgBmp
	 * 
	 * @param topOffset
	 * @uml.property  name="topOffset"
	 */
	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	/**
	 * Gets the top offset of the bmpFile at a measured point-wise basis from
	 * the top border of the bcgBmp
	 * 
	 * @return
	 * @uml.property  name="topOffset"
	 */
	public int getTopOffset() {
		return this.topOffset;
	}

	/**
	 * Sets the right offset of the bmpFile at a measured point-wise basis from
	 * the right border of the bcgBmp
	 * 
	 * @param rightOffset
	 * @uml.property  name="rigthOffset"
	 */
	public void setRigthOffset(int rightOffset) {
		this.rigthOffset = rightOffset;
	}

	/**
	 * Getsthe right offset of the bmpFile at a measured point-wise basis from
	 * the right border of the bcgBmp
	 * 
	 * @return
	 * @uml.property  name="rigthOffset"
	 */
	public int getRigthOffset() {
		return this.rigthOffset;
	}

	/**
	 * Sets the bottom offset of the bmpFile at a measured point-wise basis from
	 * the bottom border of the bcgBmp
	 * 
	 * @param bottomOffset
	 * @uml.property  name="bottomOffset"
	 */
	public void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	/**
	 * Gets the bottom offset of the bmpFile at a measured point-wise basis from
	 * the bottom border of the bcgBmp
	 * 
	 * @return
	 * @uml.property  name="bottomOffset"
	 */
	public int getBottomOffset() {
		return this.bottomOffset;
	}

	/**
	 * Gets the path of this bitmap
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}
	public boolean canUseGesture()
	{
		return this.useGesture;
	}
}
