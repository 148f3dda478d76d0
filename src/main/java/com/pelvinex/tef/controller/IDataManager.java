/*
 * Contract for holding transaction fields and converting them to and from byte messages:
 * initializeData loads a request and returns its function ID, parseData decodes a received frame,
 * formatFields and formatMessageToSend build one to send, and getResponse renders a function's
 * output fields.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.exception.TefException;
import com.pelvinex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Map;

public interface IDataManager {
	
	public static final byte BYTE_STX = 2;
	public static final byte BYTE_ETX = 3;

	/**
	 * Written before every field; parseData ends the field list at BYTE_ETX.
	 */
	public static final byte BYTE_FIELD_SEPARATOR = 28;

	public Map getData();
	public void clearData();
	
	public String initializeData(Object pData) throws TefException;

	public void setField(String pValue, int pIndex);
	
	public String getField(int pIndex);
	
	public byte[] formatFields(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields);
	
	public byte[] formatMessageToSend(byte[] pMessage);
	
	public TefMessage parseData(byte[] pMessage) throws TefException;
	
	public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData) throws TefException;

	public boolean isApproved();

	public Object getResponse(String pFunctionID);
	
	public Object getDefaultResponse(String pResponseCode);
}
