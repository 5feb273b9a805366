/*
 * Snapshots TaxiApp's temp job and current token into fields that Gson sends under their own
 * names; the values are read only during construction, so the temp job must be filled first.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class BookVehicleRequest {
	
	/**
	 * Coordinates are multiplied by 1,000,000 and cast to int, which truncates, so 10.5 becomes
	 * 10500000; X comes from longitude and Y from latitude.
	 */
	private int fromX = (int) (TaxiApp.getInstance().getTempJob().getFromLongitude() * 1000000);
	private int fromY = (int) (TaxiApp.getInstance().getTempJob().getFromLatitude() * 1000000);
	private String fromAddress = TaxiApp.getInstance().getTempJob().getFromAddress();
	private String toAddress = TaxiApp.getInstance().getTempJob().getToAddress() ;
	private int toX = (int) (TaxiApp.getInstance().getTempJob().getToLongitude() * 1000000);
	private int toY = (int) (TaxiApp.getInstance().getTempJob().getToLatitude() * 1000000);
	private int vehicleTypeId =TaxiApp.getInstance().getTempJob().getVehicleTypeId();
	private String remark = TaxiApp.getInstance().getTempJob().getRemark();
	private String promotionCode = TaxiApp.getInstance().getTempJob().getPromotionCode();
	private int promotionId = TaxiApp.getInstance().getTempJob().getPromotionId();
	private int amount = TaxiApp.getInstance().getTempJob().getAmount();
	private int vehicleId = TaxiApp.getInstance().getTempJob().getVehicleId();
	private String token = TaxiApp.getInstance().getToken();
	private boolean removeSchedule = TaxiApp.getInstance().getTempJob().isRemoveSchedule();



}
