/*
 * Assigns fixed integer ids 0 to 4 to bindable property names.
 */
package jp.drasavia.plus;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;

  public static final int listener = 2;

  public static final int position = 3;

  public static final int viewmodel = 4;
}
