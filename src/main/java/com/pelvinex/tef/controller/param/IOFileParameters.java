package com.pelvinex.tef.controller.param;

import com.pelvinex.tef.constants.ICommonConstants;
import com.zenvitor.utils.DynamicPropertiesProvider;

import java.io.File;

/**
 * Folders of the request and answer files, and how often the input folder is polled (ms).
 */
public class IOFileParameters extends DynamicPropertiesProvider {
	private static IOFileParameters instance = null;

	private IOFileParameters(){
		
	}

	protected String getSource() {
		return ICommonConstants.SOURCE_FILEWATCH;
	}

	public File getInputPath() {
		return new File(getRequiredParameter("INPUT_PATH"));
	}

	public File getOutputPath() {
		return new File(getRequiredParameter("OUTPUT_PATH"));
	}

	public long getWatchInterval() {
		return getLongParameter("WATCH_INTERVAL", ICommonConstants.DEFAULT_WATCH_INTERVAL);
	}

	/*
	 * Unique instance
	 */

	public synchronized static IOFileParameters getInstance(){
		if (instance == null) {
			
			instance = new IOFileParameters();
		}

		return instance;
	}
}
