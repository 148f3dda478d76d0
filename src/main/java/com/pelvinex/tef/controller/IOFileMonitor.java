/*
 * Singleton that polls the configured input directory on its own thread and hands each file found
 * to a single listener as a NewFileEvent. Between scans the thread waits on threadMonitor for the
 * configured interval; stopMonitor clears running and notifies, so the loop ends without sitting
 * out the rest of the wait. The path and interval are reread from IOFileParameters on every pass,
 * so changes apply without a restart.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.controller.events.NewFileEvent;
import com.pelvinex.tef.controller.events.NewFileListener;
import com.pelvinex.tef.controller.param.IOFileParameters;

import java.io.File;
import java.io.IOException;

public class IOFileMonitor {
	private static IOFileMonitor instance = null;

	private boolean running;
	private long lastCheck = -1;

	private Object threadMonitor = new Object();
	
	private NewFileListener listener;


	private IOFileMonitor(){
		
	}

	public void setListener(NewFileListener pListener) {
		listener = pListener;
	}
	
	public void removeListener() {
		listener = null;
	}
	
	public void startMonitor() {
		if (!running) {
			running = true;
			Thread monitorThread_ = new Thread() {
				public void run() {
					startService();
				}
			};
			monitorThread_.start();
		}

	}

	final void startService() {
		while (running) {
			IOFileParameters param_ = IOFileParameters.getInstance();
			File path_ = param_.getInputPath();
			
			// first pass always scans (lastModified is never -1); afterwards only when the
			// directory changed. All files are reported each time the directory timestamp changes.
			long currentCheck_ = path_.lastModified();
			if(currentCheck_!=lastCheck) {
				lastCheck = currentCheck_;
				// listFiles returns null when the path is not a readable directory, and then
				// nothing is reported.
				File fileList_[] = path_.listFiles();
				if(fileList_!=null) {
					for (int i = 0; i < fileList_.length; i++) {
						notifyEvent(fileList_[i]);
					}
				}
			}
			
			long waitTime_ = param_.getWatchInterval();
			
			synchronized (threadMonitor) {
				try {
					threadMonitor.wait(waitTime_);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public void stopMonitor() {
		running = false;
		synchronized (threadMonitor) {
			threadMonitor.notify();
		}
	}
	
	private void notifyEvent(File pFile) {
		try {
			NewFileEvent event_ = new NewFileEvent(pFile);
			// The event is built even with no listener; an IOException from its constructor is
			// printed and that file is skipped.
			if(listener!=null) {
				listener.newFileDetected(event_);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

	/*
	 * Unique instance
	 */

	public synchronized static IOFileMonitor getInstance(){
		if (instance == null) {
			
			instance = new IOFileMonitor();
		}

		return instance;
	}
}
