/*
 * Tests PlainDataManager alone, with no terminal. They cover request parsing with its LRC and
 * function checks, frame building with a BCD length, parsing of terminal frames, the field check
 * on provided values, and the response layout. JUnit builds a new instance for each test method,
 * so fields set in one test never reach another.
 */
package com.pelvinex.tef.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.exception.TefException;
import com.pelvinex.tef.model.TefMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class PlainDataManagerTest {

	private PlainDataManager dataManager = new PlainDataManager();

	private void assertErrorCode(int pErrorCode, Object pRequest) {
		try {
			dataManager.initializeData(pRequest);
			// fail() throws an AssertionError, not a TefException, so an accepted request escapes
			// the catch and fails the test.
			fail();
		} catch (TefException e) {
			assertEquals(pErrorCode, e.getErrorCode());
		}
	}

	private void assertRejected(byte[] pFrame) {
		try {
			dataManager.parseData(pFrame);
			fail();
		} catch (TefException e) {
			assertEquals(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO, e.getErrorCode());
		}
	}

	/**
	 * The frame with its LRC computed again after a change.
	 */
	private byte[] withLRC(byte[] pFrame) {
		// Recomputes the LRC from after the STX so the altered frames below are rejected by the
		// format check alone, not by a stale LRC.
		pFrame[pFrame.length-1] = (byte) dataManager.calculateLRC(pFrame, 1, pFrame.length-1);
		return pFrame;
	}

	@Test
	public void validatesTheLRCAndTheFunctionOfARequest() throws TefException {
		// The last comma item is the LRC in hex. "A," lacks that item and "ZZ" is not hex, so both
		// fail.
		assertTrue(dataManager.validateLRC("A,B,3"));
		assertFalse(dataManager.validateLRC("A,B,4"));
		assertFalse(dataManager.validateLRC("A,"));
		assertFalse(dataManager.validateLRC("A,B,ZZ"));
		
		// Changing only the final item from the valid "18" breaks the LRC, so the request is a
		// format error.
		assertErrorCode(ICommonConstants.ERRORCODE_FORMATO_MENSAJE_NO_VALIDO, "01,10000,1234,19");
		// The LRC here is computed over "99,", which is valid, so the rejection comes from the
		// unknown function alone.
		assertErrorCode(ICommonConstants.ERRORCODE_FUNCION_NO_DEFINIDA, "99," + Integer.toHexString(dataManager.calculateLRC("99,")));
		
		assertEquals("01", dataManager.initializeData("01,10000,1234,18"));
		// 10000 becomes twelve digits and 1234 ten, and only these two fields are stored.
		assertEquals("000000010000", dataManager.getField(40));
		assertEquals("0000001234", dataManager.getField(42));
		assertEquals(2, dataManager.getData().size());
	}

	@Test
	public void framesAMessageWithBCDLengthAndLRC() {
		// Each decimal digit becomes a BCD nibble: 123 gives 0x01 0x23, and the largest length,
		// 9999, gives 0x99 0x99.
		assertArrayEquals(new byte[]{0x01, 0x23}, PlainDataManager.formatLen(123));
		assertArrayEquals(new byte[]{(byte) 0x99, (byte) 0x99}, PlainDataManager.formatLen(9999));
		// For payload "A" the frame is STX, length 0x00 0x01, "A", ETX and the LRC byte.
		assertArrayEquals(new byte[]{2, 0, 1, 'A', 3, 0x43}, dataManager.formatMessageToSend(new byte[]{'A'}));
	}

	@Test
	public void parsesProvidedAndRequestedFields() throws TefException {
		dataManager.setField("10000", 40);
		// Field 40 has a value and field 1 has none. With pEmptyFields true, field 1 goes with
		// length 0 and parses back as requested.
		byte[] frame_ = dataManager.formatMessageToSend(dataManager.formatFields("6000000000", "1000001", new ArrayList(Arrays.asList(new Integer[]{new Integer(40), new Integer(1)})), true));
		
		TefMessage message_ = dataManager.parseData(frame_);
		assertEquals("6000000000", message_.getTransportHeader());
		assertEquals("1000001", message_.getPresentationHeader());
		assertEquals("000000010000", message_.getDataProvided().get(new Integer(40)));
		assertEquals(1, message_.getDataProvided().size());
		assertEquals(Arrays.asList(new Integer[]{new Integer(1)}), message_.getDataRequested());
		
		// an unset field that is not to go empty is sent padded, not as a request
		TefMessage padded_ = dataManager.parseData(dataManager.formatMessageToSend(dataManager.formatFields("6000000000", "1000001", new ArrayList(Arrays.asList(new Integer[]{new Integer(42)})), false)));
		assertEquals("0000000000", padded_.getDataProvided().get(new Integer(42)));
		
		byte[] noSTX_ = (byte[]) frame_.clone();
		noSTX_[0] = 1;
		assertRejected(noSTX_);
		byte[] badLRC_ = (byte[]) frame_.clone();
		badLRC_[badLRC_.length-1]++;
		assertRejected(badLRC_);
		byte[] noSeparator_ = (byte[]) frame_.clone();
		// Index 20 is the first byte after STX, two length bytes, the ten-byte transport header
		// and the seven-byte presentation header.
		noSeparator_[20] = 'X';
		assertRejected(withLRC(noSeparator_));
		byte[] longField_ = (byte[]) frame_.clone();
		longField_[24] = 40;
		assertRejected(withLRC(longField_));
	}

	@Test
	public void refusesAProvidedValueThatDiffersFromTheCurrentOne() throws TefException {
		dataManager.setField("10000", 40);
		Map provided_ = new Hashtable();
		provided_.put(new Integer(40), "000000020000");
		try {
			dataManager.fillDataProvided(provided_, true);
			fail();
		} catch (TefException e) {
			assertEquals(ICommonConstants.ERRORCODE_CAMPO_NO_CORRESPONDE, e.getErrorCode());
		}
		dataManager.fillDataProvided(provided_, false);
		assertEquals("000000020000", dataManager.getField(40));
	}

	@Test
	public void answersInTheOrderOfTheOutputFields() {
		dataManager.setField("1234", 42);
		dataManager.setField("00", 48);
		dataManager.setField("10000", 40);
		// Answer type "00" counts as approved.
		dataManager.setField("00", ICommonConstants.ID_ANSWER_TYPE);
		assertTrue(dataManager.isApproved());
		// Function 01's output list fixes the order. An output field with no value gives an empty
		// item, the third here, and 40 and 42 come padded.
		assertEquals("00,00,,000000010000,0000001234", dataManager.getResponse("01"));
		// Function 99 has no output list, so the result is null, which TEFTransactionManager
		// replaces with the default response.
		assertNull(dataManager.getResponse("99"));
	}
}
