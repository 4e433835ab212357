/*
 * Holds the permission name string for this package's cloud messages.
 */
package com.d3p.mpq;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.d3p.mpq.permission.C2D_MESSAGE";
	}
}
