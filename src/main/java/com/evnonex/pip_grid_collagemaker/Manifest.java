/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evnonex.pip_grid_collagemaker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnonex.pip_grid_collagemaker.permission.C2D_MESSAGE";
    }
}
