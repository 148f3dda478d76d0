package com.pelvinex.tef.controller.param;

import com.pelvinex.tef.constants.ICommonConstants;
import com.zenvitor.utils.DynamicPropertiesProvider;

import java.util.ArrayList;

/**
 * Field lists of each function: keys "FF.INPUT", "FF.REQUEST" and "FF.OUTPUT" (FF = function id),
 * each a comma list of field ids that may be empty.
 */
public class TefFunctionFields extends DynamicPropertiesProvider {
	private static TefFunctionFields instance = null;

	private TefFunctionFields(){
		
	}

	protected String getSource() {
		return ICommonConstants.SOURCE_FUNCTION_FIELDS;
	}

	public ArrayList getInputFields(String pFunctionID) {
		return getFields(pFunctionID + ".INPUT");
	}

	public ArrayList getRequestFields(String pFunctionID) {
		return getFields(pFunctionID + ".REQUEST");
	}

	public ArrayList getOutputFields(String pFunctionID) {
		return getFields(pFunctionID + ".OUTPUT");
	}

	/**
	 * Integer field ids, or null when the key is missing.
	 */
	private ArrayList getFields(String pKey) {
		String value_ = getParameter(pKey);
		if(value_ == null)
			return null;
		
		ArrayList answer_ = new ArrayList();
		String[] ids_ = value_.split(",");
		for(int i=0;i<ids_.length;i++){
			if(!ids_[i].trim().equals(""))
				answer_.add(new Integer(ids_[i].trim()));
		}
		return answer_;
	}

	/*
	 * Unique instance
	 */

	public synchronized static TefFunctionFields getInstance(){
		if (instance == null) {
			
			instance = new TefFunctionFields();
		}

		return instance;
	}
}
