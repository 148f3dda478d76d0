package com.pelvinex.tef.controller.comm;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.IDataManager;
import com.pelvinex.tef.controller.ITefAuthorizationManager;
import com.pelvinex.tef.exception.TefException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The link to the terminal of one caja. The connection is handed in by AuthorizationWorkerMonitor
 * whenever the terminal connects; a closed or broken connection is forgotten.
 */
public class TEFAuthorizationWorker implements ITefAuthorizationManager {

	private String workerID;
	
	private volatile Socket socket;
	private volatile DataInputStream input;
	private volatile OutputStream output;

	public TEFAuthorizationWorker(String pWorkerID){
		workerID = pWorkerID;
	}

	public String getWorkerID() {
		return workerID;
	}

	/**
	 * An older connection is closed. open() takes the streams of the new one.
	 */
	public synchronized void setSocket(Socket pSocket) {
		close();
		socket = pSocket;
	}

	public synchronized void open() throws TefException {
		try {
			input = new DataInputStream(socket.getInputStream());
			output = socket.getOutputStream();
		} catch (IOException e) {
			close();
			throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
		}
	}

	/**
	 * Waits until a terminal is connected.
	 */
	public void openToSend(long pTimeout) throws TefException {
		long end_ = System.currentTimeMillis() + pTimeout;
		while(output == null){
			if(System.currentTimeMillis() >= end_)
				throw new TefException(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
			try {
				Thread.sleep(ICommonConstants.DEFAULT_WORKER_SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one frame: STX, two BCD length bytes, the payload, ETX and LRC. Bytes before the STX
	 * are skipped.
	 */
	public byte[] receiveRequest(int pTimeout) throws TefException {
		try {
			DataInputStream input_ = getInput(pTimeout);
			while(input_.readByte() != IDataManager.BYTE_STX);
			
			byte b1_ = input_.readByte();
			byte b2_ = input_.readByte();
			int len_ = ((b1_>>4)&15)*1000 + (b1_&15)*100 + ((b2_>>4)&15)*10 + (b2_&15);
			
			byte[] answer_ = new byte[1+2+len_+1+1];
			answer_[0] = IDataManager.BYTE_STX;
			answer_[1] = b1_;
			answer_[2] = b2_;
			input_.readFully(answer_,3,len_+2);
			return answer_;
		} catch (SocketTimeoutException e) {
			throw new TefException(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
		} catch (IOException e) {
			close();
			throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
		}
	}

	/**
	 * Returns the one-byte answer (ACK or NAK) when pWaitAnswer is set, else null.
	 */
	public byte[] sendMessage(byte[] pMessage, int pTimeout, boolean pWaitAnswer) throws TefException {
		OutputStream output_ = output;
		if(output_ == null)
			throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
		try {
			output_.write(pMessage);
			output_.flush();
			if(!pWaitAnswer)
				return null;
			return new byte[]{getInput(pTimeout).readByte()};
		} catch (SocketTimeoutException e) {
			throw new TefException(ICommonConstants.ERRORCODE_TIMEOUT_REQUEST);
		} catch (IOException e) {
			close();
			throw new TefException(ICommonConstants.ERRORCODE_SEND_ERROR);
		}
	}

	private DataInputStream getInput(int pTimeout) throws TefException, IOException {
		Socket socket_ = socket;
		DataInputStream input_ = input;
		if(socket_ == null || input_ == null)
			throw new TefException(ICommonConstants.ERRORCODE_RECEIVE_ERROR);
		socket_.setSoTimeout(pTimeout);
		return input_;
	}

	public void acceptsMessage() throws TefException {
		sendMessage(new byte[]{BYTE_ACK}, 0, false);
	}

	public void refusesMessage() throws TefException {
		sendMessage(new byte[]{BYTE_NAK}, 0, false);
	}

	public synchronized void close() {
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
		socket = null;
		input = null;
		output = null;
	}
}
