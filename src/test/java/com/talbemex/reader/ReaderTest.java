/*
 * Checks that readMark and readMarkClassic both accept one set of pixel-format codes and throw
 * InvalidParameterException for the others, and which size getBestPreviewSize picks from a
 * comma-separated size list.
 */
package com.talbemex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Point;

import java.security.InvalidParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Test
	public void knownPixelFormatsAreReadAndOthersThrow() {
		Reader reader = new Reader();
		// The buffer is width*height*3/2 bytes, 115200 for 320x240, and only its first eight bytes
		// hold the mark text, so the payload 1001 comes from that head alone.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		System.arraycopy("WM2:1001".getBytes(), 0, frame, 0, 8);
		for (int format : new int[] { 4, 17, 3, 1, 2 }) {
			assertEquals(1001, reader.readMark(frame, 320, 240, format).getPayload());
			assertTrue(reader.readMarkClassic(frame, 320, 240, format).watermarkDecoded());
		}
		// Each of these codes must throw from both methods; fail is reached only if a call returns
		// normally.
		for (int format : new int[] { 0, 16, 842094169 }) {
			try {
				reader.readMark(frame, 320, 240, format);
				fail("format " + format);
			} catch (InvalidParameterException expected) {
			}
			try {
				reader.readMarkClassic(frame, 320, 240, format);
				fail("classic format " + format);
			} catch (InvalidParameterException expected) {
			}
		}
	}

	@Test
	public void bestPreviewSizeIsTheSmallestOfAtLeast320x480() {
		// From 1280x720, 640x480 and 320x240 the expected pick is 640x480, and of two sizes with
		// equal area the first listed, 480x320, is expected.
		assertEquals(new Point(640, 480), Reader.getBestPreviewSize("1280x720,640x480,320x240"));
		assertEquals(new Point(480, 320), Reader.getBestPreviewSize("480x320,320x480"));
		assertEquals(new Point(176, 144), Reader.getBestPreviewSize("320x240,bad,176x144"));
		assertNull(Reader.getBestPreviewSize("320x240,bad"));
	}
}
