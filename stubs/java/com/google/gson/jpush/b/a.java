// A plain stand-in for a piece of the push SDK's inner JSON reader: a reader with no input that
// holds only the members com.google.gson.jpush.b.b uses (i is the token peeked, 0 when none).
package com.google.gson.jpush.b;

public class a {

    int i;

    /** The token peeked; this reader has no input, so nothing beyond i. */
    static int access$5800(a reader) {
        return reader.i;
    }

    /** The line the reader is on. */
    static int access$6600(a reader) {
        return 1;
    }

    /** The token peeked, as text. */
    String f() {
        return String.valueOf(i);
    }

    /** The column the reader is at. */
    int u() {
        return 1;
    }

    /** The path of the reader in the document. */
    String q() {
        return "$";
    }
}
