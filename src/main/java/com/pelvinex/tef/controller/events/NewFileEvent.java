package com.pelvinex.tef.controller.events;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A file found by IOFileMonitor. Its text is read, and trimmed, when the event is created.
 */
public class NewFileEvent {

	private File file;
	private String content;

	public NewFileEvent(File pFile) throws IOException {
		file = pFile;
		
		StringBuffer content_ = new StringBuffer();
		BufferedReader reader_ = new BufferedReader(new FileReader(pFile));
		try {
			String line_ = null;
			while((line_ = reader_.readLine()) != null){
				content_.append(line_).append('\n');
			}
		} finally {
			reader_.close();
		}
		content = content_.toString().trim();
	}

	public File getFile() {
		return file;
	}

	public String getContent() {
		return content;
	}
}
