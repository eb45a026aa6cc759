/*
 * Declares an empty public class with no fields or methods.
 */
package jp.drasavia.plus;

public class DataBindingInfo {
}
