/*
 * Receives each new request file found by the file monitor.
 */
package com.pelvinex.tef.controller.events;

public interface NewFileListener {

	public void newFileDetected(NewFileEvent pEvent);

}
