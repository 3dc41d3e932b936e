/*
 * Lists file system entries as rows, each showing a name, an icon and a count taken from a
 * FileDetailsStruct. Entries are stored in a map keyed by position, with keys given in the order
 * addItem is called, so getItem and getView look rows up by position. Each row's background
 * follows the entry's fillBackground flag, and its icon and count depend on whether the entry is a
 * directory, an audio file or something else.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.FolderViewHolder;
import com.mivevan.app.smpp.structures.FileDetailsStruct;

import java.util.HashMap;

public class ShowFilesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater lInflater;
	/**
	 * Keys run 0..size-1 in insertion order; clear empties the map so numbering restarts at 0.
	 */
	private HashMap<Integer,FileDetailsStruct> items;
	private String TAG = "ShowFilesAdapter";
	public ShowFilesAdapter (Context cont){
		super();
		this.context = cont;
		items = new HashMap<Integer,FileDetailsStruct>();
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void addItem(FileDetailsStruct dFile){
		// The current size is the next free key, e.g. after three adds the keys are 0, 1 and 2,
		// and the fourth item gets key 3.
		this.items.put(items.size(),dFile);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public FileDetailsStruct getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = new FolderViewHolder(context);
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.cp_folder_item, null);
			holder.folderTitleTxt = (TextView) convertView.findViewById(R.id.cp_folder_titleTextHolder);
			holder.songFilesCountTxt = (TextView) convertView.findViewById(R.id.cp_folder_songFileNumberHolder);
			holder.folderImage = (ImageView) convertView.findViewById(R.id.cp_folder_imageHolder);
			convertView.setTag(holder);
		}else holder = (FolderViewHolder)convertView.getTag();
		// The background is set on every call, recycled rows included, so a row never keeps the
		// background of an entry it showed before.
		if(items.get(position).fillBackground)
			convertView.setBackgroundResource(R.drawable.list_selector);
		else
			convertView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			holder.folderTitleTxt.setText(items.get(position).file.getName());
		// Directories show the folder icon and their song file count.
		if(items.get(position).file.isDirectory()){
			holder.folderImage.setImageResource(R.drawable.folder);
			holder.songFilesCountTxt.setText(Integer.toString(items.get(position).songFilesCount));			
		}else{
			// The extension test is case-sensitive on the full path: "a.mp3" matches but "A.MP3"
			// falls to the branch for other files; matching audio files show the note icon and "-"
			// in place of a count.
			if(items.get(position).file.getAbsolutePath().endsWith(".mp3") || items.get(position).file.getAbsolutePath().endsWith(".aac") || items.get(position).file.getAbsolutePath().endsWith(".wav")){
				holder.folderImage.setImageResource(R.drawable.notamuzicala2);
				holder.songFilesCountTxt.setText("-");
			}else{
				// Other files show no icon and no count, as a new row does.
				holder.folderImage.setImageDrawable(null);
				holder.songFilesCountTxt.setText("");
			}
		}
		return convertView;
	}
	
	public void clear(){
		this.items.clear();
	}
}
