/*
 * Robolectric tests for InterLockEncryp: a LockActivity serves as the callback, outgoing packets
 * are joined and decoded through Protocol.PreCMD, and incoming frames are built with
 * Protocol.PackCMD. setUp replaces the registered key list so lock id "1234" is known, and it
 * resets Protocol's static receive buffer so each test starts clean.
 */
package com.belnezo.realization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belnezo.example.LockActivity;
import com.belnezo.main.InterlockMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 开锁、对时、解析锁的返回：在授权之后，测试自己创建 InterLockEncryp，并像 DESUtil.compareLockid 那样登记锁 id
 */
@RunWith(RobolectricTestRunner.class)
public class InterLockEncrypTest {

	/**
	 * Sent at the start of every incoming frame's parameters; ReceiveData is expected to report
	 * these four bytes as the string "1234".
	 */
	private static final byte[] LOCK_ID = {1, 2, 3, 4};

	private LockActivity activity;
	private InterLockEncryp encryp;

	@Before
	public void setUp() {
		// A non-Base64 key leaves the key list empty, which is why the list is filled by hand
		// below.
		Intent intent = new Intent().putExtra(LockActivity.EXTRA_KEY, "not base64!");
		activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
		encryp = new InterLockEncryp();
		encryp.setInterLockEncrypCallback(activity);
		InterlockMain.mInterLockKeyArray = new ArrayList<String>(Arrays.asList("1234"));
		// Protocol keeps its receive buffer in static state, so it has to be cleared before each
		// test.
		Protocol.InitBuf();
	}

	@Test
	public void autoOpenDoorSendsTheMacCodeAndCmd() {
		// A fixed MAC on the shadow Wi-Fi service makes the first four parameter bytes
		// predictable.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		// Signal 0x91 fires the connect callback; the expected packet below carries 7e 22, so
		// those two bytes are what come back as the code.
		encryp.ReceiveData(lockFrame(0x91, 0, 0x7e, 0x22, 0, 0));
		assertEquals("1234", activity.lockId);

		encryp.autoOpenDoor(activity.lockId, activity.code, (byte) 0x01);

		// The frame is split into two packets, each checked in parse to be at most 20 bytes.
		assertEquals(2, activity.packets.size());
		byte[] para = parse(activity.packets, 0x91, 7);
		// Worked example: MAC 12:34:56:78:9a:bc gives 78 56 34 12, the first four MAC bytes in
		// reverse order, followed by code 7e 22 and command 01.
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, 0x7e, 0x22, 0x01}, para);

		// 没有 Wi-Fi 时仍能开锁
		activity.packets.clear();
		((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
		encryp.autoOpenDoor(activity.lockId, activity.code, (byte) 0x01);
		// Without Wi-Fi the first four bytes are 00 00 00 02, while the code and command stay the
		// same.
		assertArrayEquals(new byte[] {0, 0, 0, 0x02, 0x7e, 0x22, 0x01}, parse(activity.packets, 0x91, 7));
	}

	@Test(expected = NullPointerException.class)
	public void autoOpenDoorRefusesAnUnregisteredLock() {
		// Lock id "5678" is not in the key list, and the test expects a NullPointerException.
		encryp.autoOpenDoor("5678", new byte[] {0, 0}, (byte) 0x01);
	}

	@Test
	public void setKeyTimesSendsTheTime() {
		Calendar before = Calendar.getInstance();
		encryp.setKeyTimes();
		Calendar after = Calendar.getInstance();

		// Expected layout is a 0x55 marker followed by two identical hour, minute, second triples.
		byte[] para = parse(activity.packets, 0x09, 7);
		assertEquals(0x55, para[0]);
		assertArrayEquals(Arrays.copyOfRange(para, 1, 4), Arrays.copyOfRange(para, 4, 7));
		// Converts the sent time to seconds since midnight; for example, 10:05:30 gives
		// (10*60+5)*60+30 = 36330.
		int sent = (para[4] * 60 + para[5]) * 60 + para[6];
		// Bracketing with the times taken before and after the call tolerates the clock ticking
		// during setKeyTimes.
		assertTrue(seconds(before) <= sent && sent <= seconds(after));
	}

	@Test
	public void receiveDataReportsOpenStatusAndBattery() {
		// Signal 0x93 with status byte 1 reports open, and the info string carries the lock id.
		encryp.ReceiveData(lockFrame(0x93, 1));
		assertEquals(true, activity.isOpen);
		assertEquals("1234", activity.openInfo);
		encryp.ReceiveData(lockFrame(0x93, 0));
		assertEquals(false, activity.isOpen);

		// The battery value is read as two big-endian bytes: 0x0C80 = 3200.
		encryp.ReceiveData(lockFrame(0x09, 0, 0x0C, 0x80));
		assertEquals("3200", activity.battery);
		// Signal 0x0b is also treated as a battery reply: 0x0064 = 100.
		encryp.ReceiveData(lockFrame(0x0b, 0, 0x00, 0x64));
		assertEquals("100", activity.battery);
		// 0x8000 = 32768 shows that the high byte is read unsigned.
		encryp.ReceiveData(lockFrame(0x0b, 0, 0x80, 0x00));
		assertEquals("32768", activity.battery);
	}

	@Test
	public void receiveDataIgnoresDamagedAndEmptyInput() {
		byte[] damaged = lockFrame(0x93, 1);
		// Changes the signal byte from 0x93 to 0x94 after packing; the test expects no callback
		// for this frame.
		damaged[8] = (byte) 0x94;
		encryp.ReceiveData(damaged);
		encryp.ReceiveData(null);
		encryp.ReceiveData(new byte[0]);
		// Null and empty input must also pass without throwing and without any callback.
		assertNull(activity.isOpen);
	}

	/** 锁发来的帧：锁 id 之后接 rest */
	private static byte[] lockFrame(int signal, int... rest) {
		// Copies the lock id into an array widened to make room for rest.
		byte[] para = Arrays.copyOf(LOCK_ID, LOCK_ID.length + rest.length);
		for (int i = 0; i < rest.length; i++) {
			para[LOCK_ID.length + i] = (byte) rest[i];
		}
		// The length argument is the parameter count plus 2; for example, lockFrame(0x93, 1) has 5
		// parameter bytes and passes 7.
		return Protocol.PackCMD((byte) 1, (byte) 1, (byte) 0, (byte) 0, para.length + 2, signal, para);
	}

	/** 拼接发给锁的数据包（每包不超过 20 字节），用 PreCMD 还原，返回参数 */
	private static byte[] parse(Iterable<byte[]> packets, int signal, int paraLength) {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] packet : packets) {
			assertTrue(packet.length <= 20);
			joined.write(packet, 0, packet.length);
		}
		// The joined bytes must decode into a complete frame with a correct CRC.
		assertTrue(ProtocolTest.feed(joined.toByteArray()));
		// The signal is read big-endian from buffer bytes 6 and 7, and the parameters start at
		// byte 8.
		assertEquals(signal, ((Protocol.g_cReceBuf[6] & 0xff) << 8) | (Protocol.g_cReceBuf[7] & 0xff));
		return Arrays.copyOfRange(Protocol.g_cReceBuf, 8, 8 + paraLength);
	}

	private static int seconds(Calendar c) {
		// Seconds since midnight, computed the same way as the value sent in
		// setKeyTimesSendsTheTime.
		return (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND);
	}
}
