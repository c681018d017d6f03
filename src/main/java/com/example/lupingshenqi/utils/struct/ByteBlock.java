/*
 * Keeps its own copy of a byte range, so later writes to the caller's buffer do not change the
 * stored block.
 */
package com.example.lupingshenqi.utils.struct;

/**
 * @Description: 字节流块，保存一段字节数据的副本
 */
public class ByteBlock {
    public byte[] byteArr;

    public ByteBlock(byte[] arr) {
        byteArr = new byte[arr.length];
        System.arraycopy(arr, 0, byteArr, 0, arr.length);
    }

    public ByteBlock(byte[] arr, int start, int len) {
        byteArr = new byte[len];
        // Throws if start or len fall outside arr; a negative len already fails at the allocation
        // above.
        System.arraycopy(arr, start, byteArr, 0, len);
    }

    public int getLength() {
        return byteArr.length;
    }
}
