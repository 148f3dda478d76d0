package com.pelvinex.tef.controller.comm;

import com.pelvinex.tef.controller.param.TCPIPParameters;
import com.pelvinex.tef.exception.TefException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Single shared instance. It accepts the terminals' connections on its own thread and hands each
 * one to the worker of the caja whose key maps to the terminal's address.
 */
public class AuthorizationWorkerMonitor {
	private static AuthorizationWorkerMonitor instance = null;

	private int port;
	private ServerSocket serverSocket;
	private Thread monitorThread;
	
	private Hashtable workers = new Hashtable();


	private AuthorizationWorkerMonitor(int pPort){
		port = pPort;
	}

	public synchronized void startMonitor() throws IOException {
		if (serverSocket == null) {
			final ServerSocket serverSocket_ = new ServerSocket(port);
			serverSocket = serverSocket_;
			monitorThread = new Thread() {
				public void run() {
					acceptTerminals(serverSocket_);
				}
			};
			// The accept thread never keeps the process alive on its own.
			monitorThread.setDaemon(true);
			monitorThread.start();
		}
	}

	final void acceptTerminals(ServerSocket pServerSocket) {
		while (!pServerSocket.isClosed()) {
			try {
				Socket socket_ = pServerSocket.accept();
				String key_ = TCPIPParameters.getInstance().getTerminalKey(socket_.getInetAddress().getHostAddress());
				if (key_ == null) {
					socket_.close();
				} else {
					TEFAuthorizationWorker worker_ = getWorker(key_);
					worker_.setSocket(socket_);
					worker_.open();
				}
			} catch (IOException e) {
				// stopMonitor closes the server socket to end the accept
				if (!pServerSocket.isClosed())
					e.printStackTrace();
			} catch (TefException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void stopMonitor() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
				// the port is free again once the accept thread has ended
				monitorThread.join();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
		Iterator i = workers.values().iterator();
		while (i.hasNext()) {
			((TEFAuthorizationWorker) i.next()).close();
		}
	}

	/**
	 * The one worker of that key, created when first asked for.
	 */
	public TEFAuthorizationWorker getWorker(String pKey) {
		// not on this monitor's lock, which stopMonitor holds while the accept thread ends
		synchronized (workers) {
			TEFAuthorizationWorker worker_ = (TEFAuthorizationWorker) workers.get(pKey);
			if (worker_ == null) {
				worker_ = new TEFAuthorizationWorker(pKey);
				workers.put(pKey, worker_);
			}
			return worker_;
		}
	}

	/*
	 * Unique instance; the port of the first call counts.
	 */

	public synchronized static AuthorizationWorkerMonitor getInstance(int pPort){
		if (instance == null) {
			
			instance = new AuthorizationWorkerMonitor(pPort);
		}

		return instance;
	}
}
