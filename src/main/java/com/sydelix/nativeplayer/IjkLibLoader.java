package com.sydelix.nativeplayer;

public abstract interface IjkLibLoader
{
  /**
   * Takes a library name and may throw UnsatisfiedLinkError or SecurityException, as
   * System.loadLibrary does.
   */
  public abstract void loadLibrary(String paramString)
    throws UnsatisfiedLinkError, SecurityException;
}
