/*
 * Shows rows straight from a database cursor: CursorAdapter calls newView to inflate a
 * playlist_item row when no view can be reused, then bindView to fill it from the cursor's current
 * row. Column 0 is shown as the title and column 1 as the artist, so the query behind the cursor
 * must return them in that order.
 */
package com.mivevan.app.smpp.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.R;

public class SongsCursorAdapter extends CursorAdapter implements Filterable{

	private Context context;
	private ContentResolver contentResolver;
	private String TAG = "SongsCursorAdapter";
	private LayoutInflater lInflater;
	public SongsCursorAdapter(Context ctx, Cursor c) {
		super(ctx, c);
		context = ctx;
		contentResolver = context.getContentResolver();
		lInflater = LayoutInflater.from(ctx);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imageHolder = (ImageView)view.findViewById(R.id.albumImageHolder);
		// Every row gets the placeholder image; no album art is read from the cursor.
		imageHolder.setImageResource(R.drawable.noalbumsimge);
		TextView titleTextHolder = (TextView)view.findViewById(R.id.titleTextHolder);
		titleTextHolder.setText(cursor.getString(0));
		TextView artistTextHolder = (TextView)view.findViewById(R.id.artistTextHolder);
		artistTextHolder.setText(cursor.getString(1));
	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with attachToRoot false gives the row the parent's layout parameters
		// without adding it to the parent here.
		return lInflater.inflate(R.layout.playlist_item, parent, false);
	}
}
