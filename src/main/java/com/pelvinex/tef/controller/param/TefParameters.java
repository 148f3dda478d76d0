package com.pelvinex.tef.controller.param;

import com.pelvinex.tef.constants.ICommonConstants;
import com.zenvitor.utils.DynamicPropertiesProvider;

/**
 * Message headers and timeouts (ms) of the exchange with the terminal.
 */
public class TefParameters extends DynamicPropertiesProvider {
	private static TefParameters instance = null;

	private TefParameters(){
		
	}

	protected String getSource() {
		return ICommonConstants.SOURCE_TEFPARAM;
	}

	/**
	 * 10 characters.
	 */
	public String getTransportHeader() {
		return getRequiredParameter("TRANSPORT_HEADER");
	}

	/**
	 * The 5-character PRESENTATION_HEADER followed by the function id, 7 characters.
	 */
	public String getPresentationHeader(String pFunctionID) {
		return getRequiredParameter("PRESENTATION_HEADER") + pFunctionID;
	}

	public long getConnectTimeout() {
		return getLongParameter("CONNECT_TIMEOUT", 0);
	}

	public int getTimeout() {
		return getIntParameter("TIMEOUT", 0);
	}

	/*
	 * Unique instance
	 */

	public synchronized static TefParameters getInstance(){
		if (instance == null) {
			
			instance = new TefParameters();
		}

		return instance;
	}
}
