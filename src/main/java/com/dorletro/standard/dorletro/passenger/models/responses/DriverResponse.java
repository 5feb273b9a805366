/*
 * Gson model of the assigned driver and vehicle, reusing the integer position fields of
 * DriverLocationResponse and adding setters for them, so the position can be changed after
 * parsing. Coordinates stay scaled integers; getLatitude, getLongitude and getLatLng divide by 1E6
 * on each call. The avatar bitmap is kept beside the data but is transient, so Gson neither fills
 * nor writes it.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * The driver of the current job (push 203), with the car's position of DriverLocationResponse.
 */
public class DriverResponse extends DriverLocationResponse {

    @SerializedName("DriverName")
    private String name;

    @SerializedName("DriverPhone")
    private String phone;

    @SerializedName("TaxiNo")
    private String taxiNo;

    // driver avatar url
    @SerializedName("Url")
    private String urlImage;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("VehicleType")
    private String vnVehicleType;

    @SerializedName("EVehicleType")
    private String enVehicleType;

    @SerializedName("VehicleId")
    private int vehicleId;

    /**
     * Gson skips transient fields, so this is null after parsing until setAvatarBitmap is called,
     * and it never appears in serialized JSON.
     */
    private transient Bitmap avatarBitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTaxiNo(String taxiNo) {
        this.taxiNo = taxiNo;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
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

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setGpsTime(int gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Example: Y = 10772500 gives 10.7725. There is no zero check here, unlike getLatLng, so an
     * unknown position reads as 0.0.
     */
    public double getLatitude() {
        return y / 1E6;
    }

    public double getLongitude() {
        return x / 1E6;
    }

    /**
     * Null while no position is known, as in Job.getFromLatLng.
     */
    public LatLng getLatLng() {
        // Both must be above 0, so a coordinate left at the int default 0 when the key is absent,
        // or any value at or below 0, gives null. Example: X = 106698000, Y = 10772500 gives
        // LatLng(10.7725, 106.698); LatLng takes latitude first, so Y goes first.
        if (x > 0 && y > 0) {
            return new LatLng(y / 1E6, x / 1E6);
        }
        return null;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }
}
