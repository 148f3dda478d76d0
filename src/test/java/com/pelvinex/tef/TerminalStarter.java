package com.pelvinex.tef;

import com.pelvinex.tef.controller.param.TCPIPParameters;

import terminal.TerminalStandIn;

/**
 * Runs one terminal stand-in per test run, on a daemon thread, against the configured port.
 */
public class TerminalStarter {
	private static boolean started = false;

	public static synchronized void start() {
		if (!started) {
			started = true;
			Thread terminalThread_ = new Thread() {
				public void run() {
					try {
						TerminalStandIn.main(new String[]{"127.0.0.1", String.valueOf(TCPIPParameters.getInstance().getPort())});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			terminalThread_.setDaemon(true);
			terminalThread_.start();
		}
	}
}
