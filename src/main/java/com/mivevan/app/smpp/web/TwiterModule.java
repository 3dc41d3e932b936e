package com.mivevan.app.smpp.web;

import android.content.Context;

// SKELETON: replaced by the real module
public class TwiterModule {
	public TwiterModule(Context context) {
	}

	public void setStatus(String status) {
	}
}
