package com.pelvinex.tef.controller.param;

import com.pelvinex.tef.constants.ICommonConstants;
import com.zenvitor.utils.DynamicPropertiesProvider;

import java.text.DecimalFormat;

/**
 * Field formats, keyed by the two-digit field id: "N,len" (numeric) or "A,len" (alphanumeric).
 */
public class TefFields extends DynamicPropertiesProvider {
	private static TefFields instance = null;

	private TefFields(){
		
	}

	protected String getSource() {
		return ICommonConstants.SOURCE_FIELDS;
	}

	/**
	 * N values are left-padded with "0" and A values right-padded with spaces, to the field's
	 * length. A longer value, or a field with no format, is returned as it is.
	 */
	public String formatField(String pValue, int pIndex) {
		String format_ = getParameter(new DecimalFormat("00").format(pIndex));
		if(format_ == null)
			return pValue;
		
		String[] parts_ = format_.split(",");
		boolean numeric_ = parts_[0].trim().equals("N");
		int len_ = Integer.parseInt(parts_[1].trim());
		
		StringBuffer answer_ = new StringBuffer(pValue);
		while(answer_.length() < len_){
			if(numeric_)
				answer_.insert(0,'0');
			else
				answer_.append(' ');
		}
		return answer_.toString();
	}

	/*
	 * Unique instance
	 */

	public synchronized static TefFields getInstance(){
		if (instance == null) {
			
			instance = new TefFields();
		}

		return instance;
	}
}
