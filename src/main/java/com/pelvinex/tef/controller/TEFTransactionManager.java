/*
 * Turns one request into one response. The data manager parses the request into fields and a
 * function id, and exchangeMessages drives the terminal through the authorization manager. The
 * outcome becomes an answer type, stored as field ID_ANSWER_TYPE before the data manager builds
 * the response. Both TefException sources are caught in getTEFAuthorization, so callers get a
 * response object and never that exception.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.param.TefFunctionFields;
import com.pelvinex.tef.controller.param.TefParameters;
import com.pelvinex.tef.exception.TefException;
import com.pelvinex.tef.model.TefMessage;

import java.util.ArrayList;

/**
 * Runs one request of a caja against its terminal: sends the function's request fields, then
 * answers the terminal's frames until one requests nothing more.
 */
public class TEFTransactionManager {

	private String workerID;
	private IDataManager dataManager;
	private ITefAuthorizationManager authorizationManager;

	public TEFTransactionManager(String pWorkerID, IDataManager pDataManager, ITefAuthorizationManager pAuthorizationManager){
		workerID = pWorkerID;
		dataManager = pDataManager;
		authorizationManager = pAuthorizationManager;
	}

	public Object getTEFAuthorization(Object pRequest) {
		// Clearing first means a reused data manager carries no fields from an earlier request.
		dataManager.clearData();
		
		String functionID_ = null;
		try {
			functionID_ = dataManager.initializeData(pRequest);
		} catch (TefException e) {
			// A request that does not parse never reaches the terminal.
			return dataManager.getDefaultResponse(ICommonConstants.ANSWER_TYPE_REJECTED_WRONGMSG);
		}
		
		String answerType_ = null;
		try {
			exchangeMessages(functionID_);
			// Approval is judged from the fields the terminal filled in during the exchange.
			answerType_ = (dataManager.isApproved()?ICommonConstants.ANSWER_TYPE_APPROVED:ICommonConstants.ANSWER_TYPE_REJECTED_ONLINE);
		} catch (TefException e) {
			// A timeout gives TIMEOUT, and send or receive failures give REJECTED_OFFLINE. Any
			// other code, such as a failed parse or a frame for another function, gives WRONGMSG.
			switch(e.getErrorCode()){
				case ICommonConstants.ERRORCODE_TIMEOUT_REQUEST:
					answerType_ = ICommonConstants.ANSWER_TYPE_TIMEOUT;
					break;
				case ICommonConstants.ERRORCODE_SEND_ERROR:
				case ICommonConstants.ERRORCODE_RECEIVE_ERROR:
					answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_OFFLINE;
					break;
				default:
					answerType_ = ICommonConstants.ANSWER_TYPE_REJECTED_WRONGMSG;
			}
		}
		// Stored as a field so the response lists it among the output fields.
		dataManager.setField(answerType_, ICommonConstants.ID_ANSWER_TYPE);
		
		Object response_ = dataManager.getResponse(functionID_);
		// getResponse gives null for a function with no output list, such as "99" in the tests;
		// the default response then carries the answer type.
		return (response_!=null?response_:dataManager.getDefaultResponse(answerType_));
	}

	private void exchangeMessages(String pFunctionID) throws TefException {
		TefParameters param_ = TefParameters.getInstance();
		String transportHeader_ = param_.getTransportHeader();
		String presentationHeader_ = param_.getPresentationHeader(pFunctionID);
		int timeout_ = param_.getTimeout();
		
		// Waits up to the connect timeout for a connected terminal; expiry raises
		// ERRORCODE_TIMEOUT_REQUEST.
		authorizationManager.openToSend(param_.getConnectTimeout());
		// Unset fields go with length 0: they ask the terminal for them.
		sendFields(transportHeader_, presentationHeader_, TefFunctionFields.getInstance().getRequestFields(pFunctionID), true, timeout_);
		
		boolean endExchange_ = false;
		// Each received frame is answered with ACK or NAK. Fields it requests are sent back and
		// must be ACKed in turn, and a frame requesting nothing ends the exchange.
		while(!endExchange_){
			byte[] frame_ = authorizationManager.receiveRequest(timeout_);
			printFrame(" <- ", frame_);
			
			TefMessage message_ = null;
			try {
				message_ = dataManager.parseData(frame_);
				// The presentation header ends with the function id, so a frame for another
				// function is refused.
				if(!presentationHeader_.equals(message_.getPresentationHeader()))
					throw new TefException(ICommonConstants.ERRORCODE_FUNCION_NO_CORRESPONDE);
			} catch (TefException e) {
				// The NAK goes out before the rethrow so the terminal learns its frame was
				// refused.
				authorizationManager.refusesMessage();
				throw e;
			}
			authorizationManager.acceptsMessage();
			// With true, a provided value that differs from the current one throws
			// ERRORCODE_CAMPO_NO_CORRESPONDE, as PlainDataManagerTest shows.
			dataManager.fillDataProvided(message_.getDataProvided(), true);
			
			ArrayList requested_ = message_.getDataRequested();
			// Here pEmptyFields is false: requested fields go with values, and unset ones are
			// padded instead of sent empty.
			if(requested_.size()>0)
				sendFields(transportHeader_, presentationHeader_, requested_, false, timeout_);
			else
				endExchange_ = true;
		}
	}

	/**
	 * Anything but an ACK from the terminal is ERRORCODE_SEND_ERROR.
	 */
	private void sendFields(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields, int pTimeout) throws TefException {
		byte[] frame_ = dataManager.formatMessageToSend(dataManager.formatFields(pTransportHeader, pPresentationHeader, pFields, pEmptyFields));
		printFrame(" -> ", frame_);
		byte[] answer_ = authorizationManager.sendMessage(frame_, pTimeout, true);
		// The send error maps to REJECTED_OFFLINE in getTEFAuthorization.
		if(answer_ == null || answer_.length == 0 || answer_[0] != ITefAuthorizationManager.BYTE_ACK)
			throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
	}

	/**
	 * One line per frame; bytes outside printable ASCII show as ".".
	 */
	private void printFrame(String pDirection, byte[] pFrame) {
		StringBuffer line_ = new StringBuffer(workerID).append(pDirection);
		for(int i=0;i<pFrame.length;i++){
			// Bytes are signed, so values above 127 are negative and also print ".". STX prints
			// ".", and 'A' prints "A".
			line_.append((pFrame[i]>=32 && pFrame[i]<127)?(char) pFrame[i]:'.');
		}
		System.out.println(line_.toString());
	}
}
