/*
 * Wraps the JDK Base64 decoder so malformed input surfaces as the checked CEFormatException.
 */
package com.belnezo.encryption.encoder;

import java.util.Base64;

/**
 * Base64 解码器，将 Base64 字符串解码为字节数组；格式错误时抛出 CEFormatException。
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws CEFormatException {
        try {
            return Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new CEFormatException(e.getMessage());
        }
    }

}
