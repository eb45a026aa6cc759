package tw.drasavia;

/**
 * The older views' attribute sets, read by index (declared in values_older.xml).
 */
public class ResourceIds {
	public static class Styleable {
		/** index 0: the corner radius, index 1: the round type */
		public static final int[] RoundImageView = R.styleable.RoundImageView;
	}
}
