package com.zenreza.calculadorasimetria;

/**
 * Permissions for C2DM for this app.
 */
public final class Manifest {
  /**
   * This class shares its name with android.Manifest, so code in this package must qualify the
   * platform one.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
  }
}
