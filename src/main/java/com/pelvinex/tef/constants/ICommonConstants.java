/*
 * Shared constants for the TEF code: resource file paths built under one relative directory,
 * default timing values, numeric error codes carried by TefException, and the answer codes and
 * field indexes used to judge a response.
 */
package com.pelvinex.tef.constants;

public interface ICommonConstants {

	public static final String CHECK_LAST_TRX_FUNCTION = "00";
	
	/**
	 * A relative path, so every SOURCE_* file opened as a File resolves against the process
	 * working directory.
	 */
	public static final String SOURCE_PATH = "resource/";
	public static final String SOURCE_FILEWATCH = SOURCE_PATH+"fwatch.ini";
	public static final String SOURCE_WORKERPARAM = SOURCE_PATH+"wparam.ini";
	public static final String SOURCE_FIELDS = SOURCE_PATH+"fields.ini";
	public static final String SOURCE_DESCRIPTORS = SOURCE_PATH+"messages.ini";
	public static final String SOURCE_FUNCTION_FIELDS = SOURCE_PATH+"functionsFields.ini";
	public static final String SOURCE_FUNCTIONS = SOURCE_PATH+"functions.ini";
	public static final String SOURCE_TCPIPPARAM = SOURCE_PATH+"tcpIp.ini";
	public static final String SOURCE_FUNCTION_REQUESTED_FIELDS = SOURCE_PATH+"functionReqFields.ini";
	public static final String SOURCE_TEFPARAM = SOURCE_PATH+"tef.ini";
	
	
	
	public static final long DEFAULT_WATCH_INTERVAL = 500;
	public static final long DEFAULT_WORKER_SLEEP_TIME = 100;
	
	/**
	 * Codes passed to TefException; the data managers raise 10 when a provided field disagrees, 11
	 * for a malformed message and 12 for a function with no configured input fields.
	 */
	public static final int	ERRORCODE_NOERROR 				= 0;
	public static final int	ERRORCODE_RECEIVE_ERROR 		= 1;
	public static final int	ERRORCODE_SEND_ERROR			= 2;
	
	public static final int  ERRORCODE_FUNCION_NO_CORRESPONDE	= 9;
	public static final int  ERRORCODE_CAMPO_NO_CORRESPONDE 	= 10;
	public static final int  ERRORCODE_FORMATO_MENSAJE_NO_VALIDO = 11;
	public static final int  ERRORCODE_FUNCION_NO_DEFINIDA 	   = 12;
	public static final int  ERRORCODE_TIMEOUT_REQUEST			= 13;


	
	
	public static final String ANSWER_TYPE_APPROVED							="00";
	public static final String ANSWER_TYPE_REJECTED_ONLINE					="02";
	public static final String ANSWER_TYPE_TIMEOUT							="03";
	public static final String ANSWER_TYPE_REJECTED_OFFLINE					="05";
	public static final String ANSWER_TYPE_REJECTED_WRONGMSG					="06";
	public static final int	 ID_ANSWER_TYPE 								= 0;
	/**
	 * isApproved reads the field at this index and compares it with ANSWER_TYPE_APPROVED; any
	 * other value, including an absent field read as an empty string, counts as not approved.
	 */
	public static final int 	ID_ANSWER_CODE									= 48;
	
}
