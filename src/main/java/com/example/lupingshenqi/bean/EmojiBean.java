/*
 * Holds a resource name, which is read directly or through the getter.
 */
package com.example.lupingshenqi.bean;

public class EmojiBean {

	public String resName;

	public String getResName() {
		return resName;
	}
}
