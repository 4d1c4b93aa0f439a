/*
 * Holds the fully qualified C2D_MESSAGE permission name as a string constant.
 */
package br.com.cylalio.vidrobensandroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="br.com.cylalio.vidrobensandroid.permission.C2D_MESSAGE";
  }
}
