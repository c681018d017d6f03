/*
 * Mutable pair; ProtocolBase puts a status code first and a message or payload second.
 */
package com.example.lupingshenqi.network;

public class KeyValuePair<First, Second> {

	public KeyValuePair() {
	}

	public KeyValuePair(First first, Second second) {
		this.first = first;
		this.second = second;
	}

	public First first;
	public Second second;
}
