/*
 * Serves authorization requests that arrive as files. main creates both folders, shows the event
 * window, starts the terminal connection monitor and then the file monitor, with this controller
 * as its listener. For each file, newFileDetected takes the caja key from the name and deletes the
 * file. It logs the request, runs it through a TEFTransactionManager bound to that key's worker,
 * writes the response to the output folder under the same name, and logs the response.
 */
package com.pelvinex.tef.controller;

import com.pelvinex.tef.controller.comm.AuthorizationWorkerMonitor;
import com.pelvinex.tef.controller.comm.TEFAuthorizationWorker;
import com.pelvinex.tef.controller.events.NewFileEvent;
import com.pelvinex.tef.controller.events.NewFileListener;
import com.pelvinex.tef.controller.param.IOFileParameters;
import com.pelvinex.tef.controller.param.TCPIPParameters;
import com.pelvinex.tef.gui.EventGui;
import com.pelvinex.tef.gui.IEventGUI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The TEF service. Each request file in the input folder is one request of the caja named by the
 * file name up to its first "."; the answer goes to a file of the same name in the output folder.
 */
public class TEFFileController implements NewFileListener {

	private IEventGUI gui;

	public TEFFileController(IEventGUI pGui){
		gui = pGui;
	}

	public void newFileDetected(NewFileEvent pEvent) {
		File file_ = pEvent.getFile();
		String name_ = file_.getName();
		int dot_ = name_.indexOf(".");
		// "CAJA01.req" gives "CAJA01", "a.b.req" gives "a", and a name with no dot is the whole
		// key.
		String key_ = (dot_<0?name_:name_.substring(0, dot_));
		String request_ = pEvent.getContent();
		
		// The content was already read when the event was built, so deleting first loses nothing.
		file_.delete();
		gui.addEvent(key_ + " request: " + request_);
		
		// The port only counts on the monitor's first getInstance. If the terminal has not
		// connected yet, getWorker still creates the worker, and the transaction then waits in
		// openToSend.
		TEFAuthorizationWorker worker_ = AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort()).getWorker(key_);
		// A fresh PlainDataManager per request keeps field values from crossing requests, and
		// getTEFAuthorization lets no TefException out.
		Object response_ = new TEFTransactionManager(worker_.getWorkerID(), new PlainDataManager(), worker_).getTEFAuthorization(request_);
		
		try {
			FileWriter writer_ = new FileWriter(new File(IOFileParameters.getInstance().getOutputPath(), name_));
			try {
				writer_.write(response_.toString());
			} finally {
				writer_.close();
			}
		} catch (IOException e) {
			// A failed write is only printed; the response is still logged below.
			e.printStackTrace();
		}
		gui.addEvent(key_ + " response: " + response_);
	}

	public static void main(String[] args) throws IOException {
		IOFileParameters param_ = IOFileParameters.getInstance();
		param_.getInputPath().mkdirs();
		param_.getOutputPath().mkdirs();
		
		EventGui gui_ = new EventGui();
		gui_.setVisible(true);
		
		// The terminal monitor starts before the file monitor because only its accept thread gives
		// a worker its streams. Without it, each request would wait out the connect timeout.
		AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort()).startMonitor();
		
		IOFileMonitor monitor_ = IOFileMonitor.getInstance();
		monitor_.setListener(new TEFFileController(gui_));
		monitor_.startMonitor();
	}
}
