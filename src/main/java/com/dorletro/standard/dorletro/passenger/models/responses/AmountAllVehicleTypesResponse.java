/*
 * Data holder filled by Gson from the reply's JSON keys Amount, Distance, VehicleTypeId, Is7Seats
 * and Type. Each field has a plain getter and setter, and the class holds no other logic.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class AmountAllVehicleTypesResponse {
  @SerializedName("Amount")
  private int amount;
  @SerializedName("Distance")
  private double distance;
  @SerializedName("VehicleTypeId")
  private int vehicleTypeId;
  /**
   * Bound to the plural key Is7Seats, while the getter is named isIs7Seat.
   */
  @SerializedName("Is7Seats")
  private boolean is7Seat;
  @SerializedName("Type")
  private int type;


  public int getVehicleTypeId() {
    return vehicleTypeId;
  }

  public void setVehicleTypeId(int vehicleTypeId) {
    this.vehicleTypeId = vehicleTypeId;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public boolean isIs7Seat() {
    return is7Seat;
  }

  public void setIs7Seat(boolean is7Seat) {
    this.is7Seat = is7Seat;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
