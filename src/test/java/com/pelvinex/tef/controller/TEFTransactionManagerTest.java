/*
 * Drives TEFTransactionManager through a scripted link instead of a terminal and checks the answer
 * type each failure gives. The link object lives through the whole test, so each step keeps the
 * settings of the steps before it.
 */
package com.pelvinex.tef.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.exception.TefException;

import java.util.ArrayList;

import org.junit.Test;

public class TEFTransactionManagerTest {

	/**
	 * A terminal link that fails as it is told to.
	 */
	private static class ScriptedLink implements ITefAuthorizationManager {
		int connectError;
		byte answer = BYTE_ACK;
		ArrayList frames = new ArrayList();
		boolean refused;

		public void open() {
		}
		public void openToSend(long pTimeout) throws TefException {
			if (connectError != ICommonConstants.ERRORCODE_NOERROR)
				throw new TefException(connectError);
		}
		public byte[] receiveRequest(int pTimeout) throws TefException {
			if (frames.isEmpty())
				throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
			return (byte[]) frames.remove(0);
		}
		public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pWaitAnswer) {
			return new byte[]{answer};
		}
		public void acceptsMessage() {
		}
		public void refusesMessage() {
			refused = true;
		}
		public void close() {
		}
	}

	private ScriptedLink link = new ScriptedLink();

	private Object authorize(String pRequest) {
		return new TEFTransactionManager("CAJA01", new PlainDataManager(), link).getTEFAuthorization(pRequest);
	}

	@Test
	public void turnsEachFailureIntoItsAnswerType() {
		PlainDataManager terminal_ = new PlainDataManager();
		// Function 99 is rejected before the link is used, with 06.
		assertEquals("06", authorize("99," + Integer.toHexString(terminal_.calculateLRC("99,"))));
		
		// The frame's presentation header ends in a function id other than 01, so it is refused
		// with a NAK and the answer is 06.
		link.frames.add(terminal_.formatMessageToSend(terminal_.formatFields("6000000000", "1000000", new ArrayList(), true)));
		// Even a failed transaction answers with the request's padded fields.
		assertEquals("06,,,000000002500,0000000077", authorize("01,2500,77,2A"));
		assertTrue(link.refused);
		
		// No frames are left, so receiving fails and the answer is 05.
		assertEquals("05,,,000000002500,0000000077", authorize("01,2500,77,2A"));
		
		// A NAK to the request fields becomes a send error, which also gives 05.
		link.answer = ITefAuthorizationManager.BYTE_NAK;
		assertEquals("05,,,000000002500,0000000077", authorize("01,2500,77,2A"));
		
		// A connect timeout gives 03.
		link.connectError = ICommonConstants.ERRORCODE_TIMEOUT_REQUEST;
		assertEquals("03,,,000000002500,0000000077", authorize("01,2500,77,2A"));
	}
}
