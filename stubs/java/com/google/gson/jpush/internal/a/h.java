// A plain stand-in for a piece of the push SDK's inner JSON reader: the tree-backed reader that
// com.google.gson.jpush.b.b hands the skip to; it has no tree here, so o() has nothing to do.
package com.google.gson.jpush.internal.a;

public class h extends com.google.gson.jpush.b.a {

    public void o() {
    }
}
