package com.dorletro.standard.dorletro.passenger.models;

/**
 * Values for one shared ride. The comments on the fields below are in Vietnamese, and the money
 * fields are whole-number ints.
 */
public class TripShare {

    /**
     * Amount after the fare is split evenly between riders.
     */
    private int moneyShare; // Tiền sau khi chia đều
    /**
     * Fare for the whole trip, before splitting.
     */
    private int moneyTrip; // Tiền của chuyến đi (chưa tính chia đều)
    private String fromAddress; // Điểm đón
    private String toAddress; // Điểm đến
    /**
     * Number of riders sharing the trip.
     */
    private int numberCustomer; // Số người đi
    private String time; // Thời điểm đặt xe

    /**
     * The argument order differs from the field order: the two money values come first, then the
     * rider count, the time and the two addresses.
     */
    public TripShare(int moneyShare, int moneyTrip, int numberCustomer, String time, String fromAddress, String toAddress) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.time = time;
        this.moneyShare = moneyShare;
        this.moneyTrip = moneyTrip;
        this.numberCustomer = numberCustomer;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getTime() {
        return time;
    }

    public int getMoneyShare() {
        return moneyShare;
    }

    public int getMoneyTrip() {
        return moneyTrip;
    }

    public int getNumberCustomer() {
        return numberCustomer;
    }
}
