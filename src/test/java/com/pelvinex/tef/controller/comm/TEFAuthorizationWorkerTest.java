/*
 * Exercises TEFAuthorizationWorker and AuthorizationWorkerMonitor over loopback sockets: a receive
 * timeout must keep the connection usable, a written frame must come back intact, a peer close
 * must turn receives into receive errors, and the monitor must close a connection from 127.0.0.2.
 */
package com.pelvinex.tef.controller.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.PlainDataManager;
import com.pelvinex.tef.controller.param.TCPIPParameters;
import com.pelvinex.tef.exception.TefException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;

public class TEFAuthorizationWorkerTest {

	/**
	 * Passes only if receiveRequest throws TefException with pErrorCode; fail() throws
	 * AssertionError, which this catch does not swallow.
	 */
	private void assertReceiveFails(TEFAuthorizationWorker pWorker, int pErrorCode) {
		try {
			pWorker.receiveRequest(200);
			fail();
		} catch (TefException e) {
			assertEquals(pErrorCode, e.getErrorCode());
		}
	}

	@Test
	public void keepsTheConnectionOnATimeoutAndForgetsAClosedOne() throws Exception {
		ServerSocket server_ = new ServerSocket(0);
		Socket terminal_ = new Socket("127.0.0.1", server_.getLocalPort());
		TEFAuthorizationWorker worker_ = new TEFAuthorizationWorker("CAJA01");
		worker_.setSocket(server_.accept());
		worker_.open();
		server_.close();
		
		// Nothing has been written yet, so the 200 ms wait times out.
		assertReceiveFails(worker_, ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
		
		PlainDataManager dataManager_ = new PlainDataManager();
		byte[] frame_ = dataManager_.formatMessageToSend(dataManager_.formatFields("6000000000", "1000001", new ArrayList(), true));
		terminal_.getOutputStream().write(new byte[]{0, 6});
		terminal_.getOutputStream().write(frame_);
		// The two leading bytes are not part of what receiveRequest returns; only the frame comes
		// back.
		assertArrayEquals(frame_, worker_.receiveRequest(200));
		
		terminal_.close();
		assertReceiveFails(worker_, ICommonConstants.ERRORCODE_RECEIVE_ERROR);
		try {
			worker_.openToSend(200);
			fail();
		} catch (TefException e) {
			assertEquals(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST, e.getErrorCode());
		}
	}

	@Test
	public void closesATerminalOfNoCaja() throws Exception {
		int port_ = TCPIPParameters.getInstance().getPort();
		AuthorizationWorkerMonitor monitor_ = AuthorizationWorkerMonitor.getInstance(port_);
		monitor_.startMonitor();
		try {
			Socket terminal_ = new Socket(InetAddress.getByName("127.0.0.1"), port_, InetAddress.getByName("127.0.0.2"), 0);
			terminal_.setSoTimeout(2000);
			// -1 means the far side closed the stream; the 2000 ms timeout makes the read throw
			// instead of hanging.
			assertEquals(-1, terminal_.getInputStream().read());
			terminal_.close();
		} finally {
			monitor_.stopMonitor();
		}
	}
}
