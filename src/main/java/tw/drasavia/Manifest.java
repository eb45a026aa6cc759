/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package tw.drasavia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tw.drasavia.permission.C2D_MESSAGE";
    }
}
