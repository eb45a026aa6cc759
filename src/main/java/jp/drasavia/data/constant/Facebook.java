/*
 * Declares an empty class with no fields or methods.
 */
package jp.drasavia.data.constant;

public class Facebook {
}
