/*
 * Lets the user browse folders on external storage and choose a .jpg, .jpeg or .png file,
 * previewing it before confirming. Each folder listing is built off the UI thread: run() scans the
 * folder held in the field file and posts a new adapter through the handler, which swaps it in on
 * the UI thread. A row tap either moves file to a subfolder or its parent and starts another scan,
 * or loads the tapped image into the preview. The pick button saves the previewed path to the
 * app's private preferences and closes the activity.
 */
package com.mivevan.app.smpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mivevan.app.smpp.adapters.PickImageAdapter;
import com.mivevan.app.smpp.gui.AlbumArtImageView;
import com.mivevan.app.smpp.managers.FileScanManager;

import java.io.File;
import java.io.FileFilter;

public class PickImageActivity extends Activity implements Runnable,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PickImageAdapter adapter;
	private FileScanManager scanManager;

	private Thread mainThread;
	private AlbumArtImageView imagePreview;
	private ListView fileList;
	private Button pickButton;
	private SharedPreferences prefs, defaultPrefs;
	private Handler handler;
	private FileFilter imageFileter;
	/**
	 * Folder currently listed. It starts at the external storage root and is rewritten by row taps
	 * and goPrevFolder before each new scan.
	 */
	private File file;
	private String TAG = "PickImageGallery";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The pref counts as on when unset. The window feature has to be requested before
		// setContentView, as Android requires.
		if (defaultPrefs.getBoolean("show_fullscreen", true)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.pick_image_layout);
		fileList = (ListView) findViewById(R.id.pick_image_list);
		imagePreview = (AlbumArtImageView) findViewById(R.id.pick_image);
		pickButton = (Button) findViewById(R.id.pick_image_PickButton);
		file = Environment.getExternalStorageDirectory();
		prefs = getSharedPreferences("smpp_shared_prefs", MODE_PRIVATE);
		adapter = new PickImageAdapter(getApplicationContext());
		scanManager = new FileScanManager(getApplicationContext());

		mainThread = new Thread(this);

		// Created on the UI thread; run() fills an adapter of its own on a worker thread and sends
		// it with 0, so it takes the place of the shown one and is attached on the UI thread.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					adapter = (PickImageAdapter) msg.obj;
					fileList.setAdapter(adapter);
					break;
				}
			}
		};

		imageFileter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Directories pass so they can be opened from the list. Images match by a
				// case-sensitive suffix, so "photo.JPG" is left out.
				return (pathname.isDirectory()) ? true : pathname
						.getAbsolutePath().endsWith(".jpg")
						|| pathname.getAbsolutePath().endsWith(".jpeg")
						|| pathname.getAbsolutePath().endsWith(".png");
			}
		};
		fileList.setOnItemClickListener(this);
		pickButton.setOnClickListener(this);
		imagePreview.setUseGesture(false);
		mainThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void run() {
		File[] files;
		PickImageAdapter images = new PickImageAdapter(getApplicationContext());
		// Placeholder at position 0 whose name is "..", which onItemClick matches to go up one
		// folder.
		images.addItem(new File(".."));
		// The filter is set again on each scan, before scan reads the folder in file.
		scanManager.setFileFilter(imageFileter);
		files = scanManager.scan(file);
		for (File f : files) {
			images.addItem(f);
		}
		// The filled adapter travels as msg.obj, so the worker thread never touches the ListView
		// itself.
		handler.obtainMessage(0, images).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_image_PickButton:
			if (imagePreview.getPath() == null) {
				Toast.makeText(this.getApplicationContext(),
						getText(R.string.no_image_selected_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putExtra("picked_image_path", imagePreview.getPath());
				// The path is stored under "picked_image_path" in "smpp_shared_prefs". commit
				// writes synchronously, so the value is saved before finish runs.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("picked_image_path", imagePreview.getPath());
				editor.commit();
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// adapter is the one the handler last attached, so position indexes the list shown on
		// screen.
		if ((adapter.getItem(position).getName()).equals("..")) {
			goPrevFolder();
		} else {
			if ((adapter.getItem(position)).isDirectory()) {
				// A directory tap makes it the current folder and rescans on a new worker thread.
				// The list changes only when that thread's message arrives.
				file = adapter.getItem(position);
				mainThread = new Thread(this);
				mainThread.start();
			} else {
				// Any other row is an accepted image file, so its full path is handed to the
				// preview, which getPath later returns for the pick button.
				imagePreview.changeBitmap(adapter.getItem(position).getAbsolutePath());
			}

		}
	}

	private boolean goPrevFolder() {
		// Stops at the external storage root it started from and returns false. Otherwise it cuts
		// at the last slash, so "<root>/DCIM/Camera" becomes "<root>/DCIM".
		if (!file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			file = new File(
					(String) file.getAbsolutePath().subSequence(
							0,
							file.getAbsolutePath()
									.lastIndexOf(
											"/"
									)));
			// The cut path becomes the current folder, and a fresh thread scans it just as a
			// directory tap does.
			mainThread = new Thread(this);
			mainThread.start();
			return true;
		}

		return false;
	}
}
