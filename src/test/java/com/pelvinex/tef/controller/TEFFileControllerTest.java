package com.pelvinex.tef.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvinex.tef.TerminalStarter;
import com.pelvinex.tef.controller.comm.AuthorizationWorkerMonitor;
import com.pelvinex.tef.controller.events.NewFileEvent;
import com.pelvinex.tef.gui.EventGui;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

public class TEFFileControllerTest {

	private File output = new File("io/out/CAJA01.req");

	private String request(String pRequest) throws Exception {
		// written beside the input folder and moved in, so it is never seen half written
		File file_ = new File("io/CAJA01.req");
		FileWriter writer_ = new FileWriter(file_);
		writer_.write(pRequest);
		writer_.close();
		assertTrue(file_.renameTo(new File("io/in/CAJA01.req")));
		
		// Polls up to 200 × 100 ms = 20 s. A file that does not exist yet also has length 0.
		for (int i = 0; i < 200 && output.length() == 0; i++) {
			Thread.sleep(100);
		}
		String response_ = new NewFileEvent(output).getContent();
		// Deleted so the next request waits on a fresh answer file.
		output.delete();
		return response_;
	}

	@Test
	public void answersRequestFilesAndLogsThemInTheWindow() throws Exception {
		TerminalStarter.start();
		// A leftover answer from an earlier run would end the wait at once.
		output.delete();
		TEFFileController.main(new String[0]);
		try {
			String first_ = request("01,10000,1234,18");
			assertTrue(first_, first_.matches("00,00,\\d{6},000000010000,0000001234"));
			
			EventGui gui_ = null;
			Frame[] frames_ = Frame.getFrames();
			for (int i = 0; i < frames_.length; i++) {
				if (frames_[i] instanceof EventGui && frames_[i].isVisible())
					gui_ = (EventGui) frames_[i];
			}
			JTextArea text_ = (JTextArea) ((JScrollPane) gui_.getContentPane().getComponent(0)).getViewport().getView();
			// the log is changed on the event thread alone
			final boolean[] offEventThread_ = new boolean[1];
			text_.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					offEventThread_[0] |= !SwingUtilities.isEventDispatchThread();
				}
				public void removeUpdate(DocumentEvent e) {
					insertUpdate(e);
				}
				public void changedUpdate(DocumentEvent e) {
					insertUpdate(e);
				}
			});
			
			String second_ = request("01,10000,1234,18");
			// The terminal's six-digit item rises by one per transaction, so 000041 is followed by
			// 000042.
			assertEquals(Integer.parseInt(first_.substring(6, 12)) + 1, Integer.parseInt(second_.substring(6, 12)));
			// The controller deleted each request file.
			assertEquals(0, new File("io/in").list().length);
			
			// Waits up to 5 s for four lines: a request and a response for each of the two
			// transactions.
			for (int i = 0; i < 50 && text_.getText().split("\n").length < 4; i++) {
				Thread.sleep(100);
			}
			String[] lines_ = text_.getText().split("\n");
			assertEquals(4, lines_.length);
			assertFalse(offEventThread_[0]);
			assertTrue(lines_[0], lines_[0].matches("\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\] CAJA01 request: 01,10000,1234,18"));
			assertTrue(lines_[3], lines_[3].matches("\\[[^]]{19}\\] CAJA01 response: " + second_));
		} finally {
			IOFileMonitor.getInstance().stopMonitor();
			// The port of the first getInstance counts, so 0 here returns the running monitor,
			// whose stop frees the port.
			AuthorizationWorkerMonitor.getInstance(0).stopMonitor();
			Frame[] frames_ = Frame.getFrames();
			for (int i = 0; i < frames_.length; i++) {
				frames_[i].dispose();
			}
		}
	}
}
