/*
 * Shows songs as rows with album art, title and artist, each song wrapped in a SongGUIStructure
 * whose showOptionsMenu flag decides whether the row's options bar is open. The constructor reads
 * the use_options_buttons preference once to choose between the normal and the big row layout.
 * Every options button in a new row gets the single listener passed to setOnClickListenerForView,
 * so that listener must be set before rows are built. Album art is decoded at reduced size and
 * kept in a map by image path, so a path that decoded is not read from disk again, and
 * getSongWithID maps selected ids back to songs.
 */
package com.mivevan.app.smpp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevan.app.smpp.R;
import com.mivevan.app.smpp.gui.ViewHolder;
import com.mivevan.app.smpp.music.Song;
import com.mivevan.app.smpp.structures.SongGUIStructure;
import com.mivevan.app.smpp.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class SongsAdapter extends BaseAdapter{


	private ArrayList<SongGUIStructure> items;
	private Context context;
	private LayoutInflater lInflater;
	private String TAG = "SongsAdapter";
	private View.OnClickListener listener;
	private SharedPreferences defaultPrefs;
	private String userOptionsSize;
	private int layout;
	private BitmapFactory.Options options;
	/**
	 * Decoded album art keyed by image path; entries are only added, so the map grows with each
	 * distinct path shown.
	 */
	private HashMap<String,Bitmap> artsMap;

	public SongsAdapter(Context ctx){
		super();
		this.context = ctx;
		items = new ArrayList<SongGUIStructure>();
		artsMap = new HashMap<String,Bitmap>();
		options = new BitmapFactory.Options();
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		userOptionsSize = defaultPrefs.getString("use_options_buttons", Constants.USE_SMALL_SIZE_FOR_OPTIONS_BUTTONS);
		// A sample size of 4 keeps every fourth pixel in each direction, e.g. a 400x400 cover
		// becomes 100x100, a sixteenth of the memory.
		options.inSampleSize = 4;
		//layout for the list items depending on size for layput chosen in settings
		if(userOptionsSize.equals(Constants.USE_SMALL_SIZE_FOR_OPTIONS_BUTTONS ))
			layout = R.layout.playlist_item;
		else layout = R.layout.playlist_item_big;
	}
	
	public void addItem(Song song){
		// New songs start with the options bar closed.
		this.items.add(new SongGUIStructure(song,false));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SongGUIStructure getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setOnClickListenerForView(View.OnClickListener l){
		this.listener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(context);
		
		// Child views and click listeners are wired only when a row is inflated; recycled rows
		// reuse the holder in their tag and keep the listener they got then.
		if(convertView == null){
			convertView = lInflater.inflate(layout, null);
			holder.imageHolder = (ImageView)convertView.findViewById(R.id.albumImageHolder);
			holder.titleTextHolder = (TextView)convertView.findViewById(R.id.titleTextHolder);
			holder.artistTextHolder = (TextView)convertView.findViewById(R.id.artistTextHolder);
			holder.optionsLayout = (RelativeLayout)convertView.findViewById(R.id.optionsLayoutHolder);
			holder.fullLayout = (RelativeLayout)convertView.findViewById(R.id.infoLayout);
			holder.line = convertView.findViewById(R.id.line);
			holder.albumImageLayout = (RelativeLayout)convertView.findViewById(R.id.albumImageHolderLayout);
			// The buttons are looked up inside the options layout rather than the whole row.
			holder.playImg = (ImageView)holder.optionsLayout.findViewById(R.id.optionPlayImg);
			holder.playImg.setOnClickListener(listener);
			
			holder.favImg = (ImageView)holder.optionsLayout.findViewById(R.id.optionFavImg);
			holder.favImg.setOnClickListener(listener);
			
			holder.ignoreImg = (ImageView)holder.optionsLayout.findViewById(R.id.optionIgnoreImg);
			holder.ignoreImg.setOnClickListener(listener);
			
			holder.rateImg = (ImageView)holder.optionsLayout.findViewById(R.id.optionRateImg);
			holder.rateImg.setOnClickListener(listener);
			
			holder.queueImg = (ImageView)holder.optionsLayout.findViewById(R.id.optionToQueueImg);
			holder.queueImg.setOnClickListener(listener);
			
			convertView.setTag(holder);
		}else holder = (ViewHolder)convertView.getTag();

		Song currentSong = items.get(position).song;
		// An open row gets white text on dark backgrounds, and its fav and ignore icons match the
		// song's current state.
		if(items.get(position).showOptionsMenu){
			holder.optionsLayout.setVisibility(View.VISIBLE);
			holder.titleTextHolder.setTextColor(Color.WHITE);
			holder.artistTextHolder.setTextColor(Color.WHITE);
			holder.fullLayout.setBackgroundColor(Color.parseColor("#191919"));
			holder.line.setBackgroundColor(Color.DKGRAY);
			holder.albumImageLayout.setBackgroundColor(Color.DKGRAY);
			//set fav and ignore corresponding images
			if(currentSong.isFavorite())
				holder.favImg.setImageResource(R.drawable.fav2sec);
			else holder.favImg.setImageResource(R.drawable.fav2no);
			if(currentSong.isIgnored())
				holder.ignoreImg.setImageResource(R.drawable.ignore2);
			else holder.ignoreImg.setImageResource(R.drawable.ignore2no);
		}else {
			// The light colours are restored only when the options bar is not already gone and the
			// holder's showOptionsLayout flag is false; a recycled row whose bar is already gone
			// keeps its colours as they are.
			if(holder.optionsLayout.getVisibility() !=View.GONE  && !holder.showOptionsLayout){
				holder.optionsLayout.setVisibility(View.GONE);
				holder.titleTextHolder.setTextColor(Color.parseColor("#272727"));
				holder.artistTextHolder.setTextColor(Color.parseColor("#272727"));
				holder.fullLayout.setBackgroundColor(Color.WHITE);
				holder.line.setBackgroundColor(Color.parseColor("#C1C5C8"));
				holder.albumImageLayout.setBackgroundColor(Color.parseColor("#d0d0d0"));
			}
				}
		// A null path, or one of four characters or fewer, gets the placeholder image.
		if(currentSong.getImagePath() != null && currentSong.getImagePath().length() > 4){
			// If decoding returns null, null is stored, and since a null lookup counts as a miss
			// the file is decoded again on the next bind.
			if(artsMap.get(currentSong.getImagePath()) != null)
				holder.imageHolder.setImageBitmap(artsMap.get(currentSong.getImagePath()));
			else{
				Bitmap bmp = BitmapFactory.decodeFile(currentSong.getImagePath(), options);
				holder.imageHolder.setImageBitmap(bmp);
				artsMap.put(currentSong.getImagePath(),bmp);
			}
		}
		else holder.imageHolder.setImageResource(R.drawable.noalbumsimge);
		holder.titleTextHolder.setText(currentSong.getTitle());
		holder.artistTextHolder.setText(currentSong.getArtist());
		return convertView;
	}

	public void setItemList(ArrayList<Song> allSongs) {
		// Appends rather than replaces, so calling it twice with the same list shows each song
		// twice.
		for(Song song:allSongs)
			this.addItem(song);		
	}
	/**
	 * @return ArrayList<Song> list with Song objects filtered by list of ids
	 */
	public ArrayList<Song> getSongWithID(Integer[] selectedItems) {
		// Results follow the order of selectedItems, one song for each time an id occurs, and an
		// empty array gives an empty list.
		ArrayList<Song> songsList = new ArrayList<Song>();
		for(Integer id : selectedItems)
			for(int i=0;i<items.size();i++)
				if(items.get(i).song.getId()==id) {
					songsList.add(items.get(i).song);
					break;
				}
		return songsList;
	}


}
