package com.belnezo.encryption.encoder;

import java.io.IOException;

/**
 * 类似于基类 IO 的异常类，用于在解码器读取 Base64 缓冲、标识其结束时抛出。
 */
public class CEStreamExhausted extends IOException {
}
