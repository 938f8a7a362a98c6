/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.ralvibex.client.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralvibex.client.android.permission.C2D_MESSAGE";
  }
}
