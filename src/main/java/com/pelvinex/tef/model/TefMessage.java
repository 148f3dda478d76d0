package com.pelvinex.tef.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * One frame parsed by IDataManager.parseData: its headers, the ids of the fields it requests
 * (sent with length 0) and the values of the fields it provides, by Integer id.
 */
public class TefMessage {

	private String transportHeader;
	private String presentationHeader;
	private ArrayList dataRequested;
	private Map dataProvided;

	public String getTransportHeader() {
		return transportHeader;
	}

	public void setTransportHeader(String pTransportHeader) {
		transportHeader = pTransportHeader;
	}

	public String getPresentationHeader() {
		return presentationHeader;
	}

	public void setPresentationHeader(String pPresentationHeader) {
		presentationHeader = pPresentationHeader;
	}

	public ArrayList getDataRequested() {
		return dataRequested;
	}

	public void setDataRequested(ArrayList pDataRequested) {
		dataRequested = pDataRequested;
	}

	public Map getDataProvided() {
		return dataProvided;
	}

	public void setDataProvided(Map pDataProvided) {
		dataProvided = pDataProvided;
	}
}
