/*
 * Loads high-rated song IDs on a background thread and, every few calls, hands one of them out so
 * the player can slip it into the normal order. update counts calls, and after steps + 1 of them
 * it draws a random number, turns it into a map position and returns that ID, or 0 for no pick.
 * isLoading is set by the loader thread and makes update return 0 without counting.
 */
package com.mivevan.app.smpp.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class SongSelectorManager implements Runnable {
	private Thread mainThread;
	private AudioManager audioManager;
	/**
	 * Maps position to song ID; getAllIDs reads keys 0 to size - 1.
	 */
	private HashMap<Integer, Integer> hightRated;
	private int limit;
	private int steps, currentSteps;

	private int pGen, position;
	private Integer generatedID;

	private Random random;
	private Date today;
	private Context context;

	private Handler handler;
	private String TAG = "SongSelectorManager";
	private boolean isLoading = false;

	public SongSelectorManager(Context context) {
		this.context = context;
		limit = 30;
		hightRated = new HashMap<Integer, Integer>();
		audioManager = new AudioManager(this.context);
		mainThread = new Thread(this);
		pGen = 0;
		generatedID = 0;
		steps = 3;
		currentSteps = 0;
		position = 0;
		today = new Date();
		random = new Random(today.getTime());

		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				default:
					return;
				}
			}
		};

	}

	public void loadData() {
		mainThread.start();

	}

	/**
	 * steps is redrawn here from 0 to 9, with draws below 3 raised by 3, so the next gap is 3 to 9
	 * calls; a draw of 1 gives 4.
	 */
	public int generate() {
		int gen = random.nextInt(1000);

		if (gen < 0) {
			gen *= -1;
		}
		steps = random.nextInt(10);
		if (steps < 0) {
			steps *= -1;
		}
		if (steps < 3) {
			steps += 3;
		}

		Log.e(TAG, "New pGen: " + gen);

		return gen;
	}

	public int update() {
		if (isLoading) {
			return 0;
		} else {
			currentSteps++;

			if (currentSteps == steps + 1) {
				currentSteps = 0;
				pGen = generate();
				if (pGen % 2 == 0) {
					// Example: 10 entries give divisor 6, so pGen 14 picks position 2; only keys 0
					// to size / 2 can be reached. An empty map gives position 0, a null lookup and
					// a return of 0.
					position = pGen % (hightRated.size() / 2 + 1);
					generatedID = hightRated.get(position);
					if (generatedID != null) {
						return generatedID.intValue();
					} else {
						Log.e(TAG, "id is null");
						return 0;
					}
				} else {
					do {
						position = pGen % (hightRated.size() / 2 + 1);
						if (position >= hightRated.size() / 2 + 1) {
							pGen = generate();
						}
					} while (position >= hightRated.size() / 2 + 1);
					generatedID = hightRated.get(position);
					if (generatedID != null) {
						return generatedID.intValue();
					} else {
						Log.e(TAG, "generated id is null");
						return 0;
					}
				}
			}
			return 0;
		}
	}

	public int getAnSongID() {
		int randomID = update();
		if (randomID != 0) {
			Toast.makeText(
					context,
					context.getText(R.string.the_song_with_id)
							+ " "
							+ randomID
							+ " "
							+ context.getText(R.string.selector_message)
							+ " "
							+steps+" "
							+ context.getText(R.string.other_songs),
					Toast.LENGTH_LONG).show();

		}
		return randomID;
	}

	public void reload() {
		hightRated.clear();
		// A Thread can be started only once, so reload needs a new one; loadData must likewise be
		// called only once.
		mainThread = new Thread(SongSelectorManager.this);
		mainThread.start();
	}

	@Override
	public void run() {
		isLoading = true;

		hightRated = audioManager.getAllHighSongIDs(limit, 5);

		isLoading = false;
		handler.sendEmptyMessage(0);
	}

	public int[] getAllIDs() {
		int[] ids = new int[hightRated.size()];
		for (int i = 0; i < hightRated.size(); i++) {
			ids[i] = hightRated.get(i);
		}
		return ids;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isLoading() {
		return isLoading;
	}
}
