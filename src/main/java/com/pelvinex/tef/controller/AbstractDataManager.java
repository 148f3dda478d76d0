/*
 * Keeps a message's fields in a table keyed by Integer field index and writes them into the field
 * section of an outgoing message. setField stores values already passed through
 * TefFields.formatField, getField reads them back with an empty string for absent ones, and
 * fillDataProvided merges parsed fields in. formatFields writes both headers, then for each
 * requested field a separator, a two-digit ID, two length bytes and the value. Subclasses supply
 * parsing, framing and response building on top of this table.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.param.TefFields;
import com.pelvinex.tef.exception.TefException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDataManager implements IDataManager {
	
	/**
	 * Hashtable rejects null keys and values, so a provided map holding a null value makes
	 * fillDataProvided throw NullPointerException.
	 */
	private Hashtable data = new Hashtable(100);

	public Map getData() {
		return data;
	}
	
	public void clearData() {
		data.clear();
	}

	public void setField(String pValue, int pIndex) {
		String formatted_ = TefFields.getInstance().formatField(pValue,pIndex);
		data.put(new Integer(pIndex),formatted_);
	}

	public String getField(int pIndex) {
		String answer_ = (String) data.get(new Integer(pIndex));
		return (answer_==null?"":answer_);
	}

	public byte[] formatFields(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			baos.write(pTransportHeader.getBytes());
			baos.write(pPresentationHeader.getBytes());
			
			Iterator i = pFields.iterator();
			while(i.hasNext()){
				int fieldID_ = ((Integer) i.next()).intValue();
				
				// read from the data itself: getField never gives null for an absent field
				String fieldValue_ = (String) data.get(new Integer(fieldID_));
				
				// An absent field is sent empty when pEmptyFields is true; otherwise the empty
				// value goes through TefFields.formatField, the same step setField applies.
				if(fieldValue_==null){
					fieldValue_="";
					if(!pEmptyFields)
						fieldValue_=TefFields.getInstance().formatField(fieldValue_,fieldID_);
				}
				
				String fieldIDStr_ = new DecimalFormat("00").format(fieldID_);
				String fieldLenStr_ = new DecimalFormat("0000").format(fieldValue_.length());

				baos.write(BYTE_FIELD_SEPARATOR);
				baos.write(fieldIDStr_.getBytes());
				// The four-digit length is split into two bytes, each holding one decimal pair as
				// its numeric value: length 123 gives "0123", so bytes 1 and 23.
				baos.write(Integer.parseInt(fieldLenStr_.substring(0,2)));
				baos.write(Integer.parseInt(fieldLenStr_.substring(2)));
				baos.write(fieldValue_.getBytes());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}

	public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData) throws TefException {
		if(pDataProvided != null){
			Iterator i = pDataProvided.keySet().iterator();
			
			while(i.hasNext()){
				Object key_ = i.next();
				
				Object currentValue_ = data.get(key_);
				Object newValue_ = pDataProvided.get(key_);
				
				// With pCheckCurrentData true, an existing field with a different value throws
				// ERRORCODE_CAMPO_NO_CORRESPONDE, and fields merged before the mismatch stay in
				// the table; without the check, provided values overwrite.
				if(currentValue_ != null){
					if(pCheckCurrentData){
						if(!currentValue_.equals(newValue_))
							throw new TefException(ICommonConstants.ERRORCODE_CAMPO_NO_CORRESPONDE);
					}else
						data.put(key_,newValue_);
				}else
					data.put(key_,newValue_);
			}
		}
	}
	
	public boolean isApproved(){
		String answerCode_ = getField(ICommonConstants.ID_ANSWER_CODE);
		return (ICommonConstants.ANSWER_TYPE_APPROVED.equals(answerCode_));
	}
	
	public Object getDefaultResponse(String pResponseCode){
		return pResponseCode;
	}
}
