/*
 * Vehicle-type descriptor filled by Gson, with an id, two names, a seat count and three icon URLs,
 * each with a getter and setter. Implementing Serializable lets instances be put into an Intent or
 * Bundle. Three helper methods derive fixed names from the id.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleTypeResponse implements Serializable {

  @SerializedName("VehicleTypeId")
  private int id;

  @SerializedName("VName")
  private String vehicleNameVn;

  @SerializedName("EName")
  private String vehicleNameEn;

  /**
   * The JSON keys differ from the field names: UrlUnSelectIcon, UrlTopIcon and UrlSelectIcon fill
   * vehicleImageUrl, markerUrl and vehicleSelectedUrl.
   */
  @SerializedName("UrlUnSelectIcon")
  private String vehicleImageUrl;

  @SerializedName("Seats")
  private int seat;

  @SerializedName("UrlTopIcon")
  private String markerUrl;

  @SerializedName("UrlSelectIcon")
  private String vehicleSelectedUrl;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getVehicleNameVn() {
    return vehicleNameVn;
  }

  public void setVehicleNameVn(String vehicleNameVn) {
    this.vehicleNameVn = vehicleNameVn;
  }

  public String getVehicleNameEn() {
    return vehicleNameEn;
  }

  public void setVehicleNameEn(String vehicleNameEn) {
    this.vehicleNameEn = vehicleNameEn;
  }

  public String getVehicleImageUrl() {
    return vehicleImageUrl;
  }

  public void setVehicleImageUrl(String vehicleImageUrl) {
    this.vehicleImageUrl = vehicleImageUrl;
  }

  public int getSeat() {
    return seat;
  }

  public void setSeat(int seat) {
    this.seat = seat;
  }

  public String getMarkerUrl() {
    return markerUrl;
  }

  public void setMarkerUrl(String markerUrl) {
    this.markerUrl = markerUrl;
  }

  public String getVehicleSelectedUrl() {
    return vehicleSelectedUrl;
  }

  public void setVehicleSelectedUrl(String vehicleSelectedUrl) {
    this.vehicleSelectedUrl = vehicleSelectedUrl;
  }

  /**
   * Each helper returns the prefix m_, d_ or s_ plus the id, so type 4 gives m_4, d_4 and s_4. The
   * different prefixes keep the three names distinct for the same id.
   */
  public String getMarkerName(){
    return "m_"+id;
  }

  public String getImageName(){
    return "d_"+id;
  }

  public String getImageSelectedName(){
    return "s_"+id;
  }
}
