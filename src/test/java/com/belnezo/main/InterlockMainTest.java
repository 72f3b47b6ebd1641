/*
 * Robolectric tests checking that registering through LockActivity leaves the key list empty and
 * makes getInterlockMain throw, and that DESUtil rejects encryption and decryption.
 */
package com.belnezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.belnezo.encryption.DESUtil;
import com.belnezo.example.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidKeyException;

@RunWith(RobolectricTestRunner.class)
public class InterlockMainTest {

	/** 注册：空白的 DES 秘钥拒绝每一个 key，getInterlockMain 抛出注册提示 */
	@Test
	public void everyKeyIsRefused() {
		// Covers a well-formed Base64 value, a non-Base64 value and an empty string; each one must
		// leave the key list empty.
		for (String key : new String[] {"QUJDREVGR0gxMjM0NTY3OA==", "not base64!", ""}) {
			Intent intent = new Intent().putExtra(LockActivity.EXTRA_KEY, key);
			Robolectric.buildActivity(LockActivity.class, intent).setup();
			assertTrue(InterlockMain.mInterLockKeyArray.isEmpty());
			try {
				InterlockMain.getInterlockMain();
				fail(key);
			} catch (NullPointerException e) {
				// The message must direct the caller to initInterLockEncryp.
				assertTrue(e.getMessage().contains("initInterLockEncryp"));
			}
		}
	}

	/** DES 工具：空白秘钥下加密、解密都拒绝 */
	@Test
	public void desUtilRefusesWithTheBlankKey() throws Exception {
		// A null input returns null instead of throwing, so it is checked separately from the
		// key-dependent cases.
		assertEquals(null, DESUtil.decrypt(null));
		try {
			DESUtil.encrypt("1234");
			fail();
		} catch (InvalidKeyException e) {
		}
		try {
			DESUtil.decrypt("QUJDREVGR0gxMjM0NTY3OA==");
			fail();
		} catch (InvalidKeyException e) {
		}
	}
}
