/*
 * Loads a native library by name, and may throw UnsatisfiedLinkError or SecurityException.
 */
package com.sydelix.nativeplayer;

public interface IjkLibLoader
{
  void loadLibrary(String libName)
    throws UnsatisfiedLinkError, SecurityException;
}
