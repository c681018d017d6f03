/*
 * Four priority levels, each double the next lower one, from 2 to 16.
 */
package com.example.lupingshenqi.network;

public class PRIORITY {

	public static final int PRIORITY_MOST = 16;

	public static final int PRIORITY_HIGH = 8;

	public static final int PRIORITY_MEDIUM = 4;

	public static final int PRIORITY_LOW = 2;
}
