/*
 * Unit tests for Protocol's CRC, byte escaping and frame decoding. feed resets the static receive
 * buffer and then replays a frame one byte at a time through PreCMD.
 */
package com.belnezo.realization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ProtocolTest {

	@Test
	public void checkIsCrc16WithPolynomial0x1021() {
		// 0x31C3 is the known check value for the ASCII string 123456789 under this CRC.
		assertEquals(0x31C3, Protocol.check("123456789".getBytes()));
	}

	@Test
	public void packEscapesFlagAndEscapeBytes() {
		// 0x7e becomes 7d 5e and 0x7d becomes 7d 5d, and the result is wrapped in 0x7e flags.
		assertArrayEquals(new byte[] {0x7e, 0x7d, 0x5e, 0x01, 0x7d, 0x5d, 0x7e, 0x7e},
				Protocol.pack(new byte[] {0x7e, 0x01, 0x7d}));
	}

	/** PreCMD 还原转义并校验 CRC；CRC 错误或转义错误的帧不通过 */
	@Test
	public void preCmdUnescapesAndChecksTheCrc() {
		byte[] frame = Protocol.PackCMD((byte) 1, (byte) 1, (byte) 0, (byte) 0, 5, 0x93, new byte[] {0x7e, 0x7d, 0x01});
		assertTrue(feed(frame));
		// Buffer bytes 6 and 7 hold the signal, followed by the unescaped parameters.
		assertArrayEquals(new byte[] {0, (byte) 0x93, 0x7e, 0x7d, 0x01}, Arrays.copyOfRange(Protocol.g_cReceBuf, 6, 11));

		byte[] damaged = frame.clone();
		// Flips one bit near the end of the frame, so the decoded frame no longer matches its CRC.
		damaged[damaged.length - 3] ^= 0x01;
		assertFalse(feed(damaged));

		byte[] badEscape = frame.clone();
		badEscape[12] = 0x01; // 7d 后面只能是 5e 或 5d
		assertFalse(feed(badEscape));
		// The intact frame still passes afterwards, so the earlier failures came only from the
		// edits.
		assertTrue(feed(frame));
	}

	/** 从头把一串字节喂给 PreCMD，收到 CRC 正确的完整帧时返回 true */
	static boolean feed(byte[] frame) {
		Protocol.InitBuf();
		boolean done = false;
		for (byte b : frame) {
			// The OR keeps the result true once any byte completes a valid frame.
			done |= Protocol.PreCMD(b);
		}
		return done;
	}
}
