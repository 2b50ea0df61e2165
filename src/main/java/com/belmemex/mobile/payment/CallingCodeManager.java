/*
 * Keeps the country calling-code list, the server's default country and the user's chosen country
 * in one process-wide instance. It starts from the cached response. fetchCallingCodes then
 * replaces the list and the default with the server's answer, writes that answer back to the cache
 * and calls back. getSelectedCountry returns the default until a country is chosen.
 */
package com.belmemex.mobile.payment;

import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCallingCode;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

public class CallingCodeManager {
  /**
   * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile CallingCodeManager instance;
  private RspCallingCode.Country selectedCountry;
  private List<RspCallingCode.Country> countries = new ArrayList<>();
  private RspCallingCode.Country defaultCountry;

  public static CallingCodeManager getInstance() {
    if (instance == null) {
      synchronized (CallingCodeManager.class) {
        if (instance == null) {
          instance = new CallingCodeManager();
        }
      }
    }
    return instance;
  }

  /**
   * Runs once. With no cached response the list stays empty and the default stays null.
   */
  private CallingCodeManager() {
    RspCallingCode rspCallingCode = (RspCallingCode) RspBase.getCache(RspCallingCode.class);
    if (rspCallingCode != null) {
      defaultCountry = rspCallingCode.getDefault_option();
      countries = rspCallingCode.getList();
    }
  }

  public void fetchCallingCodes(RequestManager.RequestCallback<RspCallingCode> callback) {
    ServerApi.getCallingCode(new RequestManager.RequestCallback<RspCallingCode>() {
      @Override
      public void onSuccess(RspCallingCode rspCallingCode) {
        // State is updated and cached before the caller's callback runs, so the callback already
        // sees the new list. The callback is optional and runs only for a non-null response.
        if (rspCallingCode != null) {
          CallingCodeManager.getInstance().setCountries(rspCallingCode.getList());
          CallingCodeManager.getInstance().setDefaultCountry(rspCallingCode.getDefault_option());
          rspCallingCode.setCache();
          if (callback != null) {
            callback.onSuccess(rspCallingCode);
          }
        }
      }

      @Override
      public void onError2(RequestError error) {

      }
    });
  }

  public RspCallingCode.Country getSelectedCountry() {
    // Returns the user's choice, or the default (which may be null) when no choice has been made.
    return selectedCountry == null ? defaultCountry : selectedCountry;
  }

  public List<RspCallingCode.Country> getCountries() {
    return countries;
  }

  public void setSelectedCountry(RspCallingCode.Country selectedCountry) {
    this.selectedCountry = selectedCountry;
  }

  public void setCountries(List<RspCallingCode.Country> countries) {
    this.countries = countries;
  }

  public void setDefaultCountry(RspCallingCode.Country defaultCountry) {
    this.defaultCountry = defaultCountry;
  }
}
