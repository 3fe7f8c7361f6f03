/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.evmevel.glucometer.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evmevel.glucometer.app.servidor.permission.C2D_MESSAGE";
    }
}
