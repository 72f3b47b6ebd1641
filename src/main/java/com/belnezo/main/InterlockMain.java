/*
 * Holds process-wide state: the lock-ID list decrypted from a registration key and a single
 * InterLockEncryp. initInterLockEncryp must run first; it decrypts the key through DESUtil, splits
 * it into mInterLockKeyArray and creates the instance only on success, after which
 * getInterlockMain returns it instead of throwing.
 */
package com.belnezo.main;

import com.belnezo.encryption.DESUtil;
import com.belnezo.realization.InterLockEncryp;

import java.util.ArrayList;

/**
 * 闭环加密操作公用层
 *
 */
public class InterlockMain {

    /**
     * Rebuilt at the start of every initKey call, so a key that fails to decrypt leaves it empty
     * rather than keeping the previous list.
     */
    public static ArrayList<String> mInterLockKeyArray = null;
    private static InterLockEncryp interLockEncryp = null;

    /**
     * 初始化闭环加密，注册秘钥
     * @param key
     */

    public static void initInterLockEncryp(InterLockEncryp.InterLockEncrypCallback callback,String key){
    	if(!initKey(key)){
    		return;
    	}
		// Only the first successful call creates the instance; later calls reload the keys but
		// keep the earlier callback, which setInterLockEncrypCallback must replace.
		if(interLockEncryp==null){
			interLockEncryp = new InterLockEncryp();
			interLockEncryp.setInterLockEncrypCallback(callback);
		}
    }

    public static void setInterLockEncrypCallback(InterLockEncryp.InterLockEncrypCallback callback) {
        // Before initialisation the call does nothing.
        if(interLockEncryp!=null){
            interLockEncryp.setInterLockEncrypCallback(callback);
        }
    }

    public static InterLockEncryp getInterlockMain(){
    	if (interLockEncryp==null) {
    		throw  new NullPointerException("注册码空指针：请先注册initInterLockEncryp (String key)方法，key值获取可联系示例厂商");

		}
    	return interLockEncryp;
    }
    
    private static boolean initKey(String key){
    	if(mInterLockKeyArray!=null){
    		mInterLockKeyArray =null;
    	}
    	mInterLockKeyArray=new ArrayList<String>();
    	String nDecryptKey ="";
		try {
			nDecryptKey = DESUtil.decrypt(key);
		} catch (Exception e) {
			return false;
		}
		// The regex matches a literal semicolon and String.split drops trailing empty pieces, so
		// "a;b;" gives two entries; a null key comes back from decrypt as null and throws
		// NullPointerException here, outside the try.
		String[] nArrayKey = nDecryptKey.split("\\;");
		for(String nKey : nArrayKey){
			mInterLockKeyArray.add(nKey);
		}
		if(mInterLockKeyArray.size()>0){
			return true;
		}
    	return false;
    }

}
