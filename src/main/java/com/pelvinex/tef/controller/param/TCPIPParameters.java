package com.pelvinex.tef.controller.param;

import com.pelvinex.tef.constants.ICommonConstants;
import com.zenvitor.utils.DynamicPropertiesProvider;

import java.util.Iterator;

/**
 * PORT, the port terminals connect to, and one KEY=address per caja: the terminal of that caja
 * connects from that address.
 */
public class TCPIPParameters extends DynamicPropertiesProvider {
	private static TCPIPParameters instance = null;

	private TCPIPParameters(){
		
	}

	protected String getSource() {
		return ICommonConstants.SOURCE_TCPIPPARAM;
	}

	public int getPort() {
		return getIntParameter("PORT", 0);
	}

	/**
	 * The key whose value is pAddress, or null.
	 */
	public String getTerminalKey(String pAddress) {
		Iterator i = getProp().keySet().iterator();
		while(i.hasNext()){
			String key_ = (String) i.next();
			if(pAddress.equals(getParameter(key_)))
				return key_;
		}
		return null;
	}

	/*
	 * Unique instance
	 */

	public synchronized static TCPIPParameters getInstance(){
		if (instance == null) {
			
			instance = new TCPIPParameters();
		}

		return instance;
	}
}
