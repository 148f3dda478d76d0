/*
 * Checks TefFields.formatField widths: field 40 zero-fills left to twelve, field 1 space-fills
 * right to six, and longer values or field 99 pass unchanged.
 */
package com.pelvinex.tef.controller.param;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TefFieldsTest {

	@Test
	public void padsValuesToTheFieldLength() {
		TefFields fields_ = TefFields.getInstance();
		assertEquals("000000000123", fields_.formatField("123", 40));
		assertEquals("AB    ", fields_.formatField("AB", 1));
		assertEquals("1234567", fields_.formatField("1234567", 1));
		assertEquals("7", fields_.formatField("7", 99));
	}
}
