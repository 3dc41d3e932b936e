package com.mivevan.app.smpp.xml;

import android.content.Context;

// SKELETON: replaced by the real parser
public class SmppXmlParser {
	public SmppXmlParser(Context context) {
	}
}
