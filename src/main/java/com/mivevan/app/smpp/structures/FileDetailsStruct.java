package com.mivevan.app.smpp.structures;

import java.io.File;

/**
 * One row of the folder browser: the file, whether it is selected (fillBackground) and how many
 * music files it holds.
 */
public class FileDetailsStruct {
	public File file;
	public boolean fillBackground;
	public int songFilesCount;

	public FileDetailsStruct(File file, int songFilesCount) {
		this.file = file;
		this.songFilesCount = songFilesCount;
		this.fillBackground = false;
	}
}
