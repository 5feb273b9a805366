/*
 * Holds one point that Gson decodes from integer X and Y, converted to degrees by dividing by one
 * million; for example, Y 10762622 gives latitude 10.762622.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverPointHistory {

  private double latitude;

  private double longitude;

  @SerializedName("X")
  private int x;

  @SerializedName("Y")
  private int y;

  public double getLatitude() {
    return y / 1E6;
  }

  public double getLongitude() {
    return x / 1E6;
  }

  public LatLng getLatLng() {
    return new LatLng(y / 1E6, x / 1E6);
  }
}
