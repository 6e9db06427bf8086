/*
 * Declares the package's custom permission string constant C2D_MESSAGE, in a nested class.
 */
package it.wind.windtalk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.wind.windtalk.permission.C2D_MESSAGE";
    }
}
