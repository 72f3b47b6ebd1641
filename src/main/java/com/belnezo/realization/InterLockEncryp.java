/*
 * Builds command frames for a lock and decodes its replies, never touching the radio link itself:
 * autoOpenDoor and setKeyTimes pack parameters through Protocol.PackCMD and SendData hands the
 * frame to the callback in 20-byte pieces. Incoming bytes given to ReceiveData go one at a time to
 * Protocol.PreCMD, and each time it reports a frame, analysisData decodes Protocol.g_cReceBuf into
 * one of three callback methods. The callback must be set before any call and must also be an
 * Android Context, since Get_PhoneID casts it.
 */
package com.belnezo.realization;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belnezo.main.InterlockMain;

import java.util.Calendar;

/**
 * 闭环加密数据解析类
 *
 */
public class InterLockEncryp {

	/**
	 * Only the first two bytes of _reduCode are sent; if compareLockid rejects lockid its
	 * exception leaves before anything is sent. The arguments match those passed to
	 * InterLockConnectStatusCallback.
	 */
	public final void autoOpenDoor(String lockid,byte[] _reduCode,byte _cmd){
		compareLockid(lockid);
		byte desAddr = 1;
		byte souAddr= 1;

		byte desproID = 0;
		byte souproID = 0;
		// 长度，从命令码开始一直到校验码前一字节的字节数个数
		int len=9;
		// 信令，每条命令都有唯一的一个对应的数字编号
		int Signal = 0x91;
		int[] phoneid = Get_PhoneID();
		byte[] para = new byte[7];
		// The four address values go in reverse order: phoneid {1,2,3,4} gives para bytes 4,3,2,1.
		para[0]=(byte)phoneid[3];
		para[1]=(byte)phoneid[2];
		para[2]=(byte)phoneid[1];
		para[3]=(byte)phoneid[0];
		para[4]=_reduCode[0];	
		para[5]=_reduCode[1];
		para[6]=_cmd;

		byte[] cmd_send = Protocol.PackCMD(desAddr, souAddr, desproID, souproID, len, Signal, para);
		//调用发布数据
		SendData(cmd_send);
	}

	/**
	 * 对卡时间
	 */
	public final void setKeyTimes(){
		byte desAddr = 1;
		byte souAddr= 1;

		byte desproID = 0;
		byte souproID = 0;
		int len=9;
		// The same code as one of the replies analysisData decodes into a battery report.
		int Signal = 0x09;

		byte[] para = new byte[7];
		int[] userpcode = Get_User_PCode();
		// Get_User_PCode reads the clock separately, so a second boundary between the two reads
		// can make the time bytes and the mixed code disagree.
		int[] time =Get_SysTime();
		para[0]=(byte)userpcode[3];
		para[1]=(byte)userpcode[2];
		para[2]=(byte)userpcode[1];
		para[3]=(byte)userpcode[0];
		// Time goes hour, minute, second: 14:05:30 gives 14, 5, 30.
		para[4]=(byte)time[2];
		para[5]=(byte)time[1];
		para[6]=(byte)time[0];

		byte[] cmd_send = Protocol.PackCMD(desAddr, souAddr, desproID, souproID, len, Signal, para);
		//调用发布数据
		SendData(cmd_send);
	}

	/**
	 * Same matching as DESUtil.compareLockid but against the list initKey loaded; if
	 * initialisation never ran the list is null and contains throws NullPointerException.
	 */
	private void compareLockid(String lockid){
		boolean isThrowException = false;
		if(InterlockMain.mInterLockKeyArray.contains(lockid)){
			return;
		}
		for(String nlockid : InterlockMain.mInterLockKeyArray){
			if(nlockid.indexOf("")>0){
				int count =nlockid.indexOf("")-1;
				String surLockid =nlockid.substring(0, count);
				if(lockid.contains(surLockid)){
					return;
				}
			}
		}
		
		if(!isThrowException){
			throw new NullPointerException("");
		}
	}


	/**
	 * 接受蓝牙返回的数据
	 * @param _data
	 */
	public final void ReceiveData(byte[] _data){
		if(_data == null || _data.length<=0){
			return;
		}
		for(byte byteChar : _data){
			// analysisData reads Protocol.g_cReceBuf directly rather than its argument, so the
			// buffer must still hold the frame when PreCMD returns true.
			if (Protocol.PreCMD(byteChar)) {
				analysisData(Protocol.g_cReceBuf);
			}
		}
	}
	/**
	 * 解析接受到的数据，匹配命令
	 * @param _data
	 */
	private void  analysisData(byte[] _data){
		int nCM;
		String info;
		byte[] reduCode = new byte[4];
		byte[] LockID = new byte[4];
		byte openResult;
		try{
			// Command code is bytes 6 and 7 big-endian: 0x00,0x91 gives 0x0091; a negative byte 6
			// sign-extends and falls to default.
			nCM = Protocol.g_cReceBuf[6];
			nCM <<= 8;
			nCM += (Protocol.g_cReceBuf[7] & 0x00FF);

			//处理各条命令，并生成相应的显示排版文字
			switch (nCM) {
			case 0x0091:
				LockID[0] = Protocol.g_cReceBuf[8];
				LockID[1] = Protocol.g_cReceBuf[9];
				LockID[2] = Protocol.g_cReceBuf[10];
				LockID[3] = Protocol.g_cReceBuf[11];


				// Byte 12 is skipped, and only the first two of these four bytes are used below.
				reduCode[0] = Protocol.g_cReceBuf[13];
				reduCode[1] = Protocol.g_cReceBuf[14];
				reduCode[2] = Protocol.g_cReceBuf[15];
				reduCode[3] = Protocol.g_cReceBuf[16];

				byte[] reduCode1=new byte[2];
				int[] usercode = Get_User_Code();
				// Each byte is XORed with two user-code entries: 0x3C ^ 0x0F ^ 0x01 gives 0x32.
				reduCode1[0] = (byte)(reduCode[0]^usercode[2]);
				reduCode1[1] = (byte)(reduCode[1]^usercode[3]);
				reduCode1[0] = (byte)(reduCode1[0]^usercode[0]);
				reduCode1[1] = (byte)(reduCode1[1]^usercode[1]);

				// Unsigned decimals are joined with no separator, so bytes 1,23,0,200 give
				// "1230200", and bytes 12,3,0,200 give the same string.
				String lockid = (LockID[0] & 0x00FF) + "" + (LockID[1]& 0x00FF) + "" + (LockID[2]& 0x00FF) + "" + (LockID[3]& 0x00FF);

				callback.InterLockConnectStatusCallback(lockid,reduCode1,(byte)0x55);

				break;
			case 0x0093:
				boolean status =false;
				LockID[0] = Protocol.g_cReceBuf[8];
				LockID[1] = Protocol.g_cReceBuf[9];
				LockID[2] = Protocol.g_cReceBuf[10];
				LockID[3] = Protocol.g_cReceBuf[11];

				info = "" + (LockID[0] & 0x00FF) + "" + (LockID[1]& 0x00FF) + "" + (LockID[2]& 0x00FF) + "" + (LockID[3]& 0x00FF) + "";
				openResult = Protocol.g_cReceBuf[12];
				// Only the exact value 0x01 counts as opened.
				if (openResult == 0x01) {
					info += "";
					status = true;
				} else {
					info += "";
				}

				callback.OpenLockStatusCallback(status, info);

				break;
			case 0x000b:
			case 0x0009:
				LockID[0] = Protocol.g_cReceBuf[8];
				LockID[1] = Protocol.g_cReceBuf[9];
				LockID[2] = Protocol.g_cReceBuf[10];
				LockID[3] = Protocol.g_cReceBuf[11];
				info = "" + (LockID[0] & 0x00FF) + "" + (LockID[1]& 0x00FF) + "" + (LockID[2]& 0x00FF) + "" + (LockID[3]& 0x00FF) + "";
				byte con = Protocol.g_cReceBuf[12];
				// Bits 0, 1, 4 and 5 of the status byte each pick one text piece; other bits are
				// ignored.
				if ((con & 0x01) != 0) {//大门是否开关 1:开 0:关
					info += "";
				} else {
					info += "";
				}

				if ((con & 0x02) != 0) {// 事件邮箱门上锁
					info += "";
				} else {
					info += "";
				}

				if ((con & 0x10) != 0) {// 常开
					info += "";
				} else {
					info += "";
				}
				if ((con & 0x20) != 0) {// 平时开
					info += "";
				} else {
					info += "";
				}

				// 获得电池电量
				int battery = (Protocol.g_cReceBuf[13] & 0x00FF);
				battery <<= 8;
				battery += (Protocol.g_cReceBuf[14] & 0x00FF);

				info += "" + Integer.toString(battery);
				callback.getKeyElectricityCallback(Integer.toString(battery), info);
				break;
			default:
				break;
			}
		}catch(Exception e){
			// Any failure, such as a short frame indexing past the buffer or a null callback, is
			// printed and dropped, so no callback fires for that frame.
			e.printStackTrace();
		}
	}

	/**
	 * 将要给锁发送的命令，通过此方法调用Activity中的SendBuletoothOlder方法发布给蓝牙
	 * @param _data
	 */
	private void SendData(byte[] _data) {
		//切割数据成20字节调用sendbuletooth发送
		byte[] Send_data_buf;
		// A 27-byte frame goes as 20 then 7; exactly 20 skips the loop and goes in one final send;
		// 40 goes as 20 then 20.
		int Packet_len = 20;
		int Packet_count;
		int beginpos ;

		Packet_count = _data.length;
		beginpos = 0;

		try{
			while(Packet_count > Packet_len){
				Send_data_buf = new byte[Packet_len];
				for (int i = 0; i < Packet_len; i++) {
					Send_data_buf[i] = _data[beginpos + i];
				}

				String nTemp ="";
				if(Send_data_buf!=null && Send_data_buf.length>0){
					final StringBuilder stringBuilder = new StringBuilder(Send_data_buf.length);
					for(byte byteChar : Send_data_buf){
						stringBuilder.append(String.format("", byteChar));
					}
					nTemp =""+stringBuilder.toString()+"\n";
				}
				nTemp="";
				callback.sendBuletoothOlder(Send_data_buf,nTemp);
				Packet_count = Packet_count - Packet_len;
				beginpos = beginpos + Packet_len;
			}
			// The remainder is always sent, so an empty frame still produces one zero-length send.
			Send_data_buf = new byte[Packet_count];
			for (int i = 0; i < Packet_count; i++) {
				Send_data_buf[i] = _data[beginpos + i];
			}

			String nTemp ="";
			if(Send_data_buf!=null && Send_data_buf.length>0){
				final StringBuilder stringBuilder = new StringBuilder(Send_data_buf.length);
				for(byte byteChar : Send_data_buf){
					stringBuilder.append(String.format("", byteChar));
				}
				nTemp =""+stringBuilder.toString()+"\n";
			}
			nTemp="";
			callback.sendBuletoothOlder(Send_data_buf,nTemp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/* 用户代码=用户ID+用户密码，用户ID 和 用户密码都是不同的 */
	int[] Get_User_Code() {
		// Both Get_User_PCode and the 0x91 reply decoding read these entries, so changing them
		// changes both the time frame and the derived code.
		int[] ret = new int[4];
		ret[0] = 0;// ID1 低 8 位
		ret[1] = 0;// ID2
		ret[2] = 0;// pwd1
		ret[3] = 0;// pwd2
		return ret;
	}

	/* 子卡内获取系统时间 */
	int[] Get_SysTime() {
		// Uses the default time zone, with hours from 0 to 23.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		int[] ret = new int[3];
		ret[2] = hour;
		ret[1] = minute;
		ret[0] = second;
		return ret;
	}

	/* 计算加密的用户密码 = 时间和用户密码的异或加密 */
	int[] Get_User_PCode() {
		int[] ret = new int[4];
		int[] usercode = Get_User_Code();
		int[] time = Get_SysTime();
		// Pairs ID1 with seconds, ID2 with minutes, pwd1 with hours and pwd2 with the constant
		// 0x55.
		ret[0] = (usercode[0] ^ time[0]);
		ret[1] = (usercode[1] ^ time[1]);
		ret[2] = (usercode[2] ^ time[2]);
		ret[3] = (usercode[3] ^ 0x55);
		return ret;
	}

	/* 获取手机的 mac 地址，拆分后取前 4 段按十六进制解析 */
	int[] Get_PhoneID() {
		// Throws ClassCastException if the callback is not a Context, and NullPointerException if
		// it was never set.
		Context act = (Context)this.callback;
		String macAddress ="02:00:00:00:00:00";// 取不到 mac 时用 Android 隐藏 mac 时给出的地址
		WifiManager wifiMgr = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info && null != info.getMacAddress()) {
			macAddress = info.getMacAddress();
		}
		String strMac[] = macAddress.split(":");
		int[] ret = new int[4];
		// Parses the first four octets as hex, so "1a" gives 26; a malformed string throws
		// NumberFormatException to the caller.
		ret[0] = Integer.valueOf(strMac[0], 16);
		ret[1] = Integer.valueOf(strMac[1], 16);
		ret[2] = Integer.valueOf(strMac[2], 16);
		ret[3] = Integer.valueOf(strMac[3], 16);
		return ret;
	}

	/**
	 * Used by every send, by every decoded reply and as the Context for Get_PhoneID.
	 */
	private InterLockEncrypCallback callback;

	public void setInterLockEncrypCallback(InterLockEncrypCallback callback) {
		this.callback = callback;
	}

	public interface InterLockEncrypCallback{
		public void InterLockConnectStatusCallback(String _lockid, byte[] _reduCode, byte _cmd);

		public void OpenLockStatusCallback(boolean _isOpen, String _info);

		public void sendBuletoothOlder(byte[] _data,String information);

		/**智能锁电池状态返回**/
		public void getKeyElectricityCallback(String voltage,String info);

	}
}
