/*
 * Vehicle record that Gson fills from JSON, with an id, a position, a heading, plate and taxi
 * numbers, driver details, a distance, a seat count, two type labels and a type id. Position
 * arrives as integers scaled by one million, with X as longitude and Y as latitude, and
 * getLongitude and getLatitude divide them back to degrees. There is no explicit constructor, so
 * any key missing from the JSON leaves its field at zero or null.
 */
package com.dorletro.standard.dorletro.passenger.models;

import com.google.gson.annotations.SerializedName;

public class Vehicle {

    @SerializedName("Id")
    private int id;

    /**
     * Longitude times one million. For example, 106700000 reads as 106.7 through getLongitude, and
     * y holds latitude the same way.
     */
    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("Heading")
    private int heading;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("TaxiNo")
    private String taxiNo;

    // DriverId
    @SerializedName("DriverId")
    private int driverId;

    /**
     * The only fractional field, parsed as a double from the Distance key.
     */
    @SerializedName("Distance")
    private double distance;

    @SerializedName("Seats")
    private int seat;

    @SerializedName("GpsTime")
    private int gpsTime;

    /**
     * Bound to the Minute key although the field is named time. getTime returns it unchanged.
     */
    @SerializedName("Minute")
    private int time;

    @SerializedName("DriverName")
    private String driverName;

    // driver avatar url
    @SerializedName("Url")
    private String driverAvatarUrl;

    // VType, EType
    @SerializedName("VType")
    private String vnVehicleType;

    @SerializedName("EType")
    private String enVehicleType;

    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public void setTaxiNo(String taxiNo) {
        this.taxiNo = taxiNo;
    }

    /**
     * Returns a boxed Double. Dividing the int by 1000000.0 gives a double, so fractions are kept:
     * x 106712345 gives 106.712345. An unset x gives 0.0, never null.
     */
    public Double getLongitude() {
        return x / 1000000.0;
    }

    /**
     * Same conversion as getLongitude, applied to y.
     */
    public Double getLatitude() {
        return y / 1000000.0;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(int gpsTime) {
        this.gpsTime = gpsTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVnVehicleType() {
        return vnVehicleType;
    }

    public void setVnVehicleType(String vnVehicleType) {
        this.vnVehicleType = vnVehicleType;
    }

    public String getEnVehicleType() {
        return enVehicleType;
    }

    public void setEnVehicleType(String enVehicleType) {
        this.enVehicleType = enVehicleType;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    /**
     * There is no setter, so only deserialization sets the avatar URL.
     */
    public String getDriverAvatarUrl() {
        return driverAvatarUrl;
    }
}
