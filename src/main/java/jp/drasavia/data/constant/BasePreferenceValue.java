package jp.drasavia.data.constant;

/**
 * Base of the store and key names of the plus PreferenceValue.
 */
public class BasePreferenceValue {
}
