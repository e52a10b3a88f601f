/*
 * Declares a single integer constant, _all, equal to zero.
 */
package com.selranex.zombie;

public class BR {
  public static final int _all = 0;
}
