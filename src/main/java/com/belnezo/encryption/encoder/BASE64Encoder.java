/*
 * Encodes bytes as standard padded Base64 text without line breaks.
 */
package com.belnezo.encryption.encoder;

import java.util.Base64;

/**
 * Base64 编码器，将字节数组编码为 Base64 字符串。
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

}
