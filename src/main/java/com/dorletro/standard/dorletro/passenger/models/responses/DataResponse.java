/*
 * Wraps a server reply made of a state, a key, a code and a Data string holding JSON. When
 * Compress is true, that JSON is gzipped and Base64-encoded. getData and getDataByType follow one
 * path: empty data gives null, plain data goes straight to Gson, and compressed data first passes
 * through decompress. Any parse failure is logged and turned into null, so callers check for null
 * rather than catch exceptions.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

public class DataResponse {

  @SerializedName("State")
  private int state; //ket qua xu ly

  @SerializedName("Key")
  private int key;

  @SerializedName("Code")
  private int code;

  @SerializedName("Data")
  private String data; //data tra ve - json

  @SerializedName("Compress")
  private boolean isCompress;


  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getKey() {
    return key;
  }

  public void setKey(int key) {
    this.key = key;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  /**
   * Takes a Class, so it fits non-generic targets. getDataByType takes a Type instead, for generic
   * targets such as a list built with Gson's TypeToken.
   */
  public <T> T getData(Class<T> type) {
    DebugLog.d("Data response : " + data);
    if (TextUtils.isEmpty(data)) return null;
    try {
      Gson gson = new Gson();
      if (!isCompress) return gson.fromJson(data, type);
      String decompressData = decompress();
      DebugLog.d("Decompress data response: " + decompressData);
      if (TextUtils.isEmpty(decompressData)) return null;
      return gson.fromJson(decompressData, type);
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.e("parse data error: " + e.getMessage());
      return null;
    }
  }

  /**
   * Base64-decodes data, gunzips the bytes and reads them as UTF-8 text line by line. readLine
   * drops line terminators, so the returned text contains none. Returns "" for empty input or on
   * any exception, and the callers treat that like missing data.
   */
  public String decompress() {
    try {
      StringBuilder outStr = new StringBuilder();
      byte[] bytes = Base64.decode(data, Base64.DEFAULT);
      if (bytes == null || bytes.length == 0) {
        return "";
      }

      GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));

      String line;
      while ((line = bufferedReader.readLine()) != null) {
        outStr.append(line);
      }
      gis.close();
      return outStr.toString();
    } catch (Exception ex) {
      ex.printStackTrace();
      DebugLog.e("Exception: " + ex.getMessage());
      return "";
    }
  }

  public <T> T getDataByType(Type type) {
    DebugLog.d("Data response : " + data);
    if (TextUtils.isEmpty(data)) return null;
    try {
      Gson gson = new Gson();
      if (!isCompress) return gson.fromJson(data, type);
      String decompressData = decompress();
      DebugLog.d("Decompress data response: " + decompressData);
      if (TextUtils.isEmpty(decompressData)) return null;
      return gson.fromJson(decompressData, type);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String toString() {
    // Leaves out data, so logging a response does not print its payload.
    return "State: " + state + " ; Code: " + code + " ; Key: " + key + " : Compress: " + isCompress;
  }
}
