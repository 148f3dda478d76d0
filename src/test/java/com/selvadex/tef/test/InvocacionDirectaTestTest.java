/*
 * Runs InvocacionDirectaTest.main against a terminal started once for the class and checks the
 * text it prints after "Response: ".
 */
package com.selvadex.tef.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvinex.tef.TerminalStarter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class InvocacionDirectaTestTest {

	@BeforeClass
	public static void startTerminal() {
		TerminalStarter.start();
	}

	/**
	 * System.out is swapped for a buffer and restored in finally, so a throwing main does not
	 * leave later output captured.
	 */
	private String invoke(String pArgument) {
		PrintStream out_ = System.out;
		ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed_, true));
		try {
			InvocacionDirectaTest.main(new String[]{pArgument});
		} finally {
			System.setOut(out_);
		}
		String text_ = printed_.toString();
		int index_ = text_.indexOf("Response: ");
		assertTrue(text_, index_ >= 0);
		// Takes the rest of the marker's line; trim drops spaces and a trailing carriage return.
		return text_.substring(index_ + "Response: ".length(), text_.indexOf('\n', index_)).trim();
	}

	@Test
	public void approvesAPurchase() {
		String response_ = invoke("CAJA01_01,10000,1234,18");
		assertTrue(response_, response_.matches("00,00,\\d{6},000000010000,0000001234"));
	}

	@Test
	public void lastTransactionRepeatsADeclinedPurchase() {
		// Makes its own declined purchase first, so the second call does not depend on test order.
		assertEquals("02,13,,000000000000,0000001235", invoke("CAJA01_01,0,1235,18"));
		assertEquals("02,13,,000000000000,0000001235", invoke("CAJA01_00,2C"));
	}
}
