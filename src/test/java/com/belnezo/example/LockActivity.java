/*
 * Test host activity: on creation it registers the vendor key taken from the launch intent, then
 * records each callback from the lock encryption layer in public fields that tests read directly.
 */
package com.belnezo.example;

import android.app.Activity;
import android.os.Bundle;

import com.belnezo.main.InterlockMain;
import com.belnezo.realization.InterLockEncryp;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例 Activity：注册厂商秘钥，把要发给锁的数据包交给蓝牙，并保存锁返回的结果
 *
 */
public class LockActivity extends Activity implements InterLockEncryp.InterLockEncrypCallback {

	public static final String EXTRA_KEY = "key";

	/**
	 * Keeps every outgoing packet in arrival order so a test can concatenate them and rebuild the
	 * frame.
	 */
	public final List<byte[]> packets = new ArrayList<byte[]>();
	public String lockId;
	public byte[] code;
	/**
	 * Boxed so it stays null until an open-status callback arrives; tests rely on that to prove no
	 * callback fired.
	 */
	public Boolean isOpen;
	public String openInfo;
	public String battery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, getStringExtra yields null and that null is passed as the key.
		InterlockMain.initInterLockEncryp(this, getIntent().getStringExtra(EXTRA_KEY));
	}

	@Override
	public void InterLockConnectStatusCallback(String _lockid, byte[] _reduCode, byte _cmd) {
		lockId = _lockid;
		code = _reduCode;
	}

	@Override
	public void OpenLockStatusCallback(boolean _isOpen, String _info) {
		isOpen = _isOpen;
		openInfo = _info;
	}

	@Override
	public void sendBuletoothOlder(byte[] _data, String information) {
		// 真实应用在这里把 _data 通过蓝牙写给锁
		packets.add(_data);
	}

	@Override
	public void getKeyElectricityCallback(String voltage, String info) {
		// Only the voltage is kept; the info text is dropped.
		battery = voltage;
	}
}
