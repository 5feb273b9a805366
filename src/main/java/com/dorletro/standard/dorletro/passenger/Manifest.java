/*
 * Holds the app's two custom permission names as string constants, each prefixed with the
 * application id.
 */
package com.dorletro.standard.dorletro.passenger;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorletro.taxi.campha.passenger.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.dorletro.taxi.campha.passenger.permission.MAPS_RECEIVE";
  }
}
