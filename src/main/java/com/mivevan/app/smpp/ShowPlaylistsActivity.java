package com.mivevan.app.smpp;

import android.app.Activity;

// SKELETON: replaced by the real screen
public class ShowPlaylistsActivity extends Activity {
}
