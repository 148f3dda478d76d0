/*
 * Checked exception holding a numeric error code, which TEFTransactionManager turns into an answer
 * type.
 */
package com.pelvinex.tef.exception;

/**
 * Carries one of the ICommonConstants.ERRORCODE_* codes.
 */
public class TefException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public TefException(int pErrorCode){
		super("TEF error code " + pErrorCode);
		errorCode = pErrorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
