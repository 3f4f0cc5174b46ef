/*
 * Exposes the package-scoped custom C2D_MESSAGE permission name as a nested constant.
 */
package com.dorrefen.celtictribes.googleplay;

public final class Manifest {
    public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.dorrefen.celtictribes.googleplay.permission.C2D_MESSAGE"; 
    }
}
