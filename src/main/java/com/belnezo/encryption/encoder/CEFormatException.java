package com.belnezo.encryption.encoder;

import java.io.IOException;

/**
 * 类似于基类 IO 的异常类，用于在解码器读取格式错误的 Base64 缓冲流时抛出。
 */
public class CEFormatException extends IOException {

    public CEFormatException(String s) {
        super(s);
    }

}
