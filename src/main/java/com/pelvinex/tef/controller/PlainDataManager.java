/*
 * Handles comma-separated requests and byte frames. initializeData checks a request's trailing hex
 * XOR checksum, takes its first value as the function ID and stores the following values under
 * that function's configured input field IDs. formatMessageToSend wraps a body as STX, two length
 * bytes, body, ETX and an XOR checksum, and parseData checks such a frame and unpacks it into
 * headers, provided fields and requested zero-length fields. getResponse joins the function's
 * output fields with commas.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.param.TefFunctionFields;
import com.pelvinex.tef.exception.TefException;
import com.pelvinex.tef.model.TefMessage;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PlainDataManager extends AbstractDataManager {
	
	public PlainDataManager(){
		super();
	}
	
	public String initializeData(Object pData) throws TefException {
		String idFunction_ = null;
		String message_ = pData.toString();
		
		if(!validateLRC(message_))	throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);  

		String[] fields_ = message_.split(",");
		
		idFunction_ = fields_[0].trim();
		
		ArrayList inputFields_ = TefFunctionFields.getInstance().getInputFields(idFunction_);
		if(inputFields_ != null){
			Iterator i = inputFields_.iterator();
			
			// Stops before the last element, which is the checksum, and when either the values or
			// the configured IDs run out; extras on either side are ignored. For "01,abc,12,5F" it
			// stores abc and 12.
			for(int j=1;i.hasNext() && j<fields_.length-1 ;j++){
				setField(fields_[j],((Integer) i.next()).intValue());
			}
		}else
			throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA);
		
		return idFunction_;
	}

	
	/**
	 * XOR runs from pOffset up to, but excluding, pEnd. An empty array throws.
	 */
	public int calculateLRC(byte[] pMessage, int pOffset, int pEnd){
		// Bytes are sign-extended before the XOR, so the result lies in -128..127; pOffset must be
		// inside the array.
		int answer_ = pMessage[pOffset];
		for (int i=pOffset+1; i<pEnd && i<pMessage.length; i++ ){
			answer_ ^= pMessage[i];
		}		
		return answer_;
	}
	
	public int calculateLRC(String pMessage){
		// XOR of the char codes, commas included; an empty string throws
		// StringIndexOutOfBoundsException.
		int answer_ = pMessage.charAt(0);
		for (int i=1; i<pMessage.length(); i++ ){
			answer_ ^= pMessage.charAt(i);
		}
		return answer_;
	}

	public boolean validateLRC(String pMessage){
		try{
			int index_ = pMessage.lastIndexOf(",");
			// Needs the last comma after position 1 and at least one character after it. The
			// checksum covers the text up to and including that comma: for "A,B,3F" the XOR of
			// "A,B," is compared with 0x3F.
			if(index_ > 1 && index_ < pMessage.length()-1){
				String netMsg_ = pMessage.substring(0,index_+1);
				String hexa_ = pMessage.substring(index_+1).trim();
				int currentLrc_ = Integer.parseInt(hexa_,16);
				int calcLrc_ = calculateLRC(netMsg_);
				
				if(currentLrc_ == calcLrc_)
					return true;
				else
					return false;
			}else
				return false;
		}catch (Throwable e){
			// Any failure, such as a checksum that is not hex, counts as invalid.
			e.printStackTrace();
			return false;
		}
	}
	
	public static byte[] formatLen(int pLen) {
		// The decimal digits are reread as hex so each byte carries two decimal digits: length 123
		// becomes 0x123, giving bytes 0x01 and 0x23; this holds for lengths 0 to 9999.
		int hexaLen_ = Integer.parseInt(String.valueOf(pLen),16);
		
		int b1_ = hexaLen_/256;
		int b2_ = hexaLen_%256;
		
		return new byte[]{(byte) (b1_>127?b1_-256:b1_),(byte) (b2_>127?b2_-256:b2_)};
	}

	public byte[] formatMessageToSend(byte[] pMessage) {
		byte[] lenArray_ = formatLen(pMessage.length);
		byte[] answer_ = new byte[1+lenArray_.length+pMessage.length+1+1];

		int arrayIndex_ = 0;
		answer_[arrayIndex_++] = BYTE_STX;
		//length
		for(int i=0;i<lenArray_.length;i++){
			answer_[arrayIndex_++] = lenArray_[i];
		}
		//message
		for(int i=0;i<pMessage.length;i++){
			answer_[arrayIndex_++] = pMessage[i];
		}
		//ETX
		answer_[arrayIndex_++] = BYTE_ETX;
		//LRC
		int lrc_ = calculateLRC(answer_,1,answer_.length-1);
		answer_[arrayIndex_++] = (byte)(lrc_>127?lrc_-256:lrc_);
		
		return answer_;
	}
	
	public TefMessage parseData(byte[] pMessage) throws TefException {
		if(pMessage!=null && pMessage.length>=27){ //20 bytes Headers + 2 bytes separadores de campo + 2 bytes L + 2 bytes L + 1 byte ETX 
			if(pMessage[0] != BYTE_STX)
				throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
			
			// Same range as formatMessageToSend, from after STX to before the checksum byte; both
			// values are then mapped to 0..255.
			int calculatedLrc_ = calculateLRC(pMessage,1,pMessage.length-1);
			int providedLrc_ = pMessage[pMessage.length-1];
			
			if(calculatedLrc_<0)	calculatedLrc_+=256;
			if(providedLrc_<0)	providedLrc_+=256;
			
			if(calculatedLrc_ != providedLrc_)
				throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
			
			// Bytes 1-2 hold the length and are skipped here; bytes 3-12 are the transport header
			// and 13-19 the presentation header, decoded with the platform charset.
			String transportHeader_ = new String(pMessage,3,10);
			String presentationHeader_ = new String(pMessage,13,7);
			
			ArrayList dataRequested_ = new ArrayList();
			Map dataProvided_ = new Hashtable();
			
			//Process fields..
			int offSet_ = 20;
			
			boolean endMessage_ = false;
			
			DecimalFormat dmLen_ = new DecimalFormat("00");
			
			// Each field is a separator, two ASCII digits of ID, two length bytes in the form
			// formatFields writes, then the value; the loop ends at the first ETX met where a
			// separator is expected, and running past the end throws.
			while(!endMessage_){
				if(offSet_<pMessage.length){
					if(pMessage[offSet_] == BYTE_ETX)
						endMessage_ = true;
					else
						if(pMessage[offSet_] != BYTE_FIELD_SEPARATOR)
							throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
							
					if(!endMessage_){
						if(offSet_+6<pMessage.length){
							
							//idField
							int fieldId_ = 0;
							int fieldLen_ = 0;
							try{
								fieldId_ = Integer.parseInt(new String(pMessage,offSet_+1,2));
								//readLen
								ByteArrayInputStream bais_ = new ByteArrayInputStream(pMessage,offSet_+3,2);
								int i1_ = bais_.read();
								if(i1_ < 0) i1_ += 256;

								int i2_ = bais_.read();
								if(i2_ < 0) i2_ += 256;
								
								// Each byte prints as at least two digits and the strings are
								// joined: bytes 1 and 23 give "0123", so 123.
								fieldLen_ = Integer.parseInt(dmLen_.format(i1_)+dmLen_.format(i2_));								
							}catch(Throwable e){
								throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
							}
								
							// The value must end before the last byte, so at least the checksum
							// byte remains after it.
							if(offSet_+5+fieldLen_<pMessage.length){
								
								Integer fieldKey_ = new Integer(fieldId_);
								// A zero-length field asks for that field's value instead of
								// supplying one; a repeated provided ID keeps its last value.
								if(fieldLen_>0){
									String fieldVal_ = new String(pMessage,offSet_+5,fieldLen_);
									dataProvided_.put(fieldKey_,fieldVal_);
								}else
									dataRequested_.add(fieldKey_);
								
								offSet_ = offSet_+5+fieldLen_;
							}else
								throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
						}else
							throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
					}
				}else	
					throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
			}
			
			TefMessage answer_ = new TefMessage();
			answer_.setTransportHeader(transportHeader_);
			answer_.setPresentationHeader(presentationHeader_);
			answer_.setDataRequested(dataRequested_);
			answer_.setDataProvided(dataProvided_);
			
			return answer_;
		}else
			throw new TefException(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO);
	}

	public Object getResponse(String pFunctionID) {
		String answer_ = null;

		ArrayList outFields_ = TefFunctionFields.getInstance().getOutputFields(pFunctionID);
		// Returns null when the function has no output fields; absent fields appear as empty
		// entries, as in "00,,123".
		if(outFields_ != null && outFields_.size()>0){
			Iterator i = outFields_.iterator();
			StringBuffer strBuff_ = new StringBuffer(getField(((Integer)i.next()).intValue()));
			while(i.hasNext()){
				strBuff_.append(",").append(getField(((Integer)i.next()).intValue()));
			}
			answer_ = strBuff_.toString();
		}
		
		return answer_;
	}

}
