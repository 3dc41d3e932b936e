/*
 * Lists File entries for picking an image, showing a folder icon for directories and an image icon
 * for other files, each with its name. Files are kept in a HashMap keyed by insertion order, 0 to
 * n-1, which is also the list position. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.ViewHolder;

import java.io.File;
import java.util.HashMap;

public class PickImageAdapter extends BaseAdapter {

	private String TAG = "PickImageAdapter";
	
	private Context context;
	
	private LayoutInflater lInflater;
	
	private HashMap<Integer, File> items;
	
	public PickImageAdapter(Context ctx){
		context = ctx;
		items = new HashMap<Integer, File>();
		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(File file){
		// The key is the current size, so keys stay contiguous. For example, after three adds the
		// keys are 0, 1 and 2, and getItem(3) returns null.
		items.put(items.size(), file);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public File getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// On a recycled row, this new holder is replaced below by the one stored in the tag.
		ViewHolder holder = new ViewHolder(context);
		
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.pick_image_item, null);
			holder.imageHolder = (ImageView) convertView.findViewById(R.id.pick_image_imageHolder);
			holder.titleTextHolder = (TextView) convertView.findViewById(R.id.pick_image_titleTextHolder);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is chosen on every bind because a recycled row may previously have shown the
		// other kind of entry.
		if(items.get(position).isDirectory()){
			holder.imageHolder.setImageResource(R.drawable.foldermic);
		}else{
			holder.imageHolder.setImageResource(R.drawable.imaginemica);
		}
		
		holder.titleTextHolder.setText(items.get(position).getName());
		
		return convertView;
	}

	// Clear items list
	public void clear() {
		// Emptying the map makes the next addItem start again at key 0.
		items.clear();
	}
}
