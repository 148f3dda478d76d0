/*
 * Log sink; the file controller adds one event per request and one per response.
 */
package com.pelvinex.tef.gui;

public interface IEventGUI {

	public void addMessage(Object message);
	public void addEvent(Object event);

}
