/*
 * Collects copied byte ranges in append order, then joins them into one array or decodes that
 * array as text.
 */
package com.example.lupingshenqi.utils.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 字节流块列表，按顺序保存多个字节流块
 */
public class ByteBlockList {
    private List<ByteBlock> blocks; 

    public ByteBlockList() {
        blocks = new ArrayList<ByteBlock>();
    }

    /**
     * The range is copied now, so the caller may reuse arr, for example a read buffer, right after
     * this returns.
     */
    public void append(byte[] arr, int start, int len) {
        blocks.add(new ByteBlock(arr, start, len));
    }

    /**
     * 转换为字节流
     */
    public byte[] joinBytes() {
        int totalLength = 0;
        for (int i = blocks.size() - 1; i >= 0; --i) {
            totalLength += blocks.get(i).getLength();
        }

        byte[] byteArr = new byte[totalLength];
        int dst = byteArr.length;
        // Fills from the end backwards: with blocks of 3 then 2 bytes, dst goes 5 to 3 for the
        // second block and 3 to 0 for the first, so the output keeps append order.
        for (int i = blocks.size() - 1; i >= 0; --i) {
            int count = blocks.get(i).getLength();
            dst -= blocks.get(i).getLength();
            System.arraycopy(blocks.get(i).byteArr, 0, byteArr, dst, count);
        }
        return byteArr;
    }

    /**
     * 转换为字符串
     */
    public String toText() {
        if (blocks.size() == 0) {
            return "";
        }

        // Decodes with the platform default charset.
        return new String(joinBytes());
    } 
}
