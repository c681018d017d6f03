/*
 * Exposes the app's custom permission name as a constant for code references.
 */
package com.example.lupingshenqi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.example.lupingshenqi.permission.JPUSH_MESSAGE";
  }
}
