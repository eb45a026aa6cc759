package android.support.v4.app;

/**
 * Stand-in for the one support-library type that the Facebook SDK 5.15 AAR still names in its signatures
 * (ShareDialog(android.support.v4.app.Fragment)): it lets javac resolve those overloads. The app itself uses androidx.
 */
public class Fragment {
}
