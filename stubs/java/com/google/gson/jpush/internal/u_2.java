// A plain stand-in for a piece of the push SDK's inner JSON reader: the base class that
// com.google.gson.jpush.b.b extends, with the one method it overrides.
package com.google.gson.jpush.internal;

public abstract class u_2 {

    public abstract void a(com.google.gson.jpush.b.a reader);
}
