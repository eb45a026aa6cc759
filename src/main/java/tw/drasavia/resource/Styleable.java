package tw.drasavia.resource;

import tw.drasavia.R;

/**
 * The older views' attribute sets, read by index (declared in values_older.xml).
 */
public class Styleable {
	/** index 0: the text type, applied as 1 << value */
	public static final int[] DrasaviaEditText = R.styleable.DrasaviaEditText;
}
