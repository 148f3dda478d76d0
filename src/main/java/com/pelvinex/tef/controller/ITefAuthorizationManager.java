/*
 * Contract for the link that exchanges byte frames under timeouts: open or openToSend set it up,
 * receiveRequest and sendMessage move bytes, acceptsMessage and refusesMessage reply, and close
 * ends it.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.exception.TefException;

public interface ITefAuthorizationManager {

	/**
	 * One-byte answers to a frame: accepted or refused.
	 */
	public static final byte BYTE_ACK = 6;
	public static final byte BYTE_NAK = 21;

	public void open() 										throws TefException;
	public void openToSend(long pTimeout)							throws TefException;
	public byte[] receiveRequest(int pTimeout) 				throws TefException;
	public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pWaitAnswer)	throws TefException;

	public void acceptsMessage() 	throws TefException;
	public void refusesMessage() 	throws TefException;
	public void close();

}
