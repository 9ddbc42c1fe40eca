package com.dordetro.uniplugin;

public abstract class XorCodec {
    /**
     * 对byte字节数组的每个元素进行的异或运算。
     * @param bytes 需要进行异或的字节数组
     * @param byteKey 作为异或操作的值
     * @return 异或运算后的字节数组
     */
    public static byte[] xorBytes(byte[] bytes, int byteKey) {
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            b ^= byteKey; //异或运算
            bytes[i] = b;
        }
        return bytes;
    }

    
}
