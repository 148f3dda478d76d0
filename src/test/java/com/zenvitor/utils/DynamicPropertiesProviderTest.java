/*
 * Checks that DynamicPropertiesProvider reloads its file when it changes, calls refreshParameters
 * once per load, and stops reloading after a loaded DEACTIVATE_DYNAMIC=true.
 */
package com.zenvitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class DynamicPropertiesProviderTest {

	private File file;
	private int refreshes;
	private String refreshedValue;

	/**
	 * Each write sets an explicit, later modification time, so successive rewrites differ even
	 * within one clock tick.
	 */
	private void write(String pText, long pTime) throws IOException {
		FileWriter writer_ = new FileWriter(file);
		writer_.write(pText);
		writer_.close();
		file.setLastModified(pTime);
	}

	@Test
	public void reloadsAChangedFileUntilDynamicIsDeactivated() throws IOException {
		file = File.createTempFile("dynamic", ".ini");
		file.deleteOnExit();
		// The anonymous subclass points the source at the temp file and records each refresh.
		DynamicPropertiesProvider provider_ = new DynamicPropertiesProvider() {
			protected String getSource() {
				return file.getPath();
			}
			protected void refreshParameters() {
				refreshes++;
				refreshedValue = getParameter("KEY");
			}
		};
		write("KEY=one", 100000);
		assertEquals("one", provider_.getParameter("KEY"));
		// the hook runs once a load, and sees the values just loaded
		assertEquals(1, refreshes);
		assertEquals("one", refreshedValue);
		write("KEY=two", 200000);
		assertEquals("two", provider_.getParameter("KEY"));
		write("KEY=three\nDEACTIVATE_DYNAMIC=true", 300000);
		assertEquals("three", provider_.getParameter("KEY"));
		write("KEY=four", 400000);
		// "four" is ignored because the previous load deactivated dynamic reloading; the three
		// refreshes are the loads of one, two and three.
		assertEquals("three", provider_.getParameter("KEY"));
		assertEquals(3, refreshes);
		// An absent key yields the supplied default.
		assertTrue(provider_.getBooleanParameter("MISSING", true));
	}
}
