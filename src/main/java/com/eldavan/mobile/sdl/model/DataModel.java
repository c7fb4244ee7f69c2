/*
 * Holds the data the SDL screens show in static fields: four lists of ServiceModel entries, a
 * label map, an auto-play flag, a network flag and an onboarding count. initData fills everything
 * at once from the JavaScript payload. Each update method rebuilds one list from a ReadableArray,
 * swaps it in, and asks SdlService.menuSdlScreen, when present, to refresh that section. Lists are
 * replaced rather than modified, so a list reference obtained earlier keeps its old contents.
 */
package com.eldavan.mobile.sdl.model;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.eldavan.mobile.sdl.SdlService;

import java.util.ArrayList;
import java.util.Objects;

public class DataModel {

  /**
   * The lists start empty, so getters return an empty list rather than null before initData runs.
   */
  private static ArrayList<ServiceModel> recommended = new ArrayList<>();
  private static ArrayList<ServiceModel> favourites = new ArrayList<>();
  private static ArrayList<ServiceModel> recentlyPlayed = new ArrayList<>();

  private static ArrayList<ServiceModel> localRadios = new ArrayList<>();

  /**
   * Null until initData succeeds.
   */
  private static ReadableMap labelMap = null;

  /**
   * Stays false until initData sets it.
   */
  private static Boolean autoPlayWhenStart = false;

  /**
   * Assumed reachable until setIsInternetReachable is called.
   */
  private static Boolean isInternetReachable = true;
  /**
   * Zero until initData or setOnBoardingCount sets it.
   */
  private static Integer onBoardingCount = 0;

  public static void initData(
    ReadableArray recommendedItems,
    ReadableArray favouritesItems,
    ReadableArray recentlyPlayedItems,
    ReadableArray localRadiosItems,
    ReadableMap lMap,
    Boolean autoPlay,
    Integer count
  ) {
    // One try covers every step, and each list is assigned right after its own loop. For example,
    // if the second favourites entry is a null map, requireNonNull throws there. Recommended has
    // already been replaced, while favourites, recentlyPlayed, localRadios, labelMap,
    // autoPlayWhenStart and onBoardingCount keep their previous values.
    try {
      ArrayList<ServiceModel> recommendedData = new ArrayList<>();
      for (int i = 0; i < recommendedItems.size(); i++) {
        // Each entry keeps id, name and description as fields and the whole map as original data.
        // requireNonNull rejects a null map entry.
        recommendedData.add(new ServiceModel(
            Objects.requireNonNull(recommendedItems.getMap(i)).getString("id"),
            Objects.requireNonNull(recommendedItems.getMap(i)).getString("name"),
            Objects.requireNonNull(recommendedItems.getMap(i)).getString("description"),
            recommendedItems.getMap(i)
          )
        );
      }
      // Assigning only after the loop means a failure partway through never leaves a partly filled
      // list.
      recommended = recommendedData;

      ArrayList<ServiceModel> favouritesData = new ArrayList<>();
      for (int i = 0; i < favouritesItems.size(); i++) {
        favouritesData.add(new ServiceModel(
            Objects.requireNonNull(favouritesItems.getMap(i)).getString("id"),
            Objects.requireNonNull(favouritesItems.getMap(i)).getString("name"),
            Objects.requireNonNull(favouritesItems.getMap(i)).getString("description"),
            favouritesItems.getMap(i)
          )
        );
      }
      favourites = favouritesData;

      ArrayList<ServiceModel> recentlyPlayedData = new ArrayList<>();
      for (int i = 0; i < recentlyPlayedItems.size(); i++) {
        recentlyPlayedData.add(new ServiceModel(
            Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("id"),
            Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("name"),
            Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("description"),
            recentlyPlayedItems.getMap(i)
          )
        );
      }
      recentlyPlayed = recentlyPlayedData;

      ArrayList<ServiceModel> localRadiosData = new ArrayList<>();
      for (int i = 0; i < localRadiosItems.size(); i++) {
        localRadiosData.add(new ServiceModel(
            Objects.requireNonNull(localRadiosItems.getMap(i)).getString("id"),
            Objects.requireNonNull(localRadiosItems.getMap(i)).getString("name"),
            Objects.requireNonNull(localRadiosItems.getMap(i)).getString("description"),
            localRadiosItems.getMap(i)
          )
        );
      }
      localRadios = localRadiosData;

      labelMap = lMap;
      autoPlayWhenStart = autoPlay;
      // These three are set only after all four lists were built without an exception.
      onBoardingCount = count;


    } catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * The getters return the stored list itself, so changes a caller makes affect the shared data.
   */
  public static ArrayList<ServiceModel> getFavourites() {
    return favourites;
  }

  public static ArrayList<ServiceModel> getRecommended() {
    return recommended;
  }

  public static ArrayList<ServiceModel> getRecentlyPlayed() {
    return recentlyPlayed;
  }

  public static ArrayList<ServiceModel> getLocalRadios() {
    return localRadios;
  }

  public static ReadableMap getLabelMap() {
    return labelMap;
  }

  public static Boolean getAutoPlayWhenStart() {
    return autoPlayWhenStart;
  }

  public static Boolean getIsInternetReachable() {
    return isInternetReachable;
  }

  public static Integer getOnBoardingCount()
  {
    return onBoardingCount;
  }

  public static void updateRecentlyPlayed(ReadableArray recentlyPlayedItems) {

    // Unlike initData, there is no try here. A null entry's exception reaches the caller, and the
    // old list stays in place.
    ArrayList<ServiceModel> recentlyPlayedData = new ArrayList<>();
    for (int i = 0; i < recentlyPlayedItems.size(); i++) {
      recentlyPlayedData.add(new ServiceModel(
          Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("id"),
          Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("name"),
          Objects.requireNonNull(recentlyPlayedItems.getMap(i)).getString("description"),
          recentlyPlayedItems.getMap(i)
        )
      );
    }
    recentlyPlayed = recentlyPlayedData;

    // The menu screen is refreshed only if it exists. Otherwise the new list is simply held until
    // it is read.
    if(SdlService.menuSdlScreen != null) {
      SdlService.menuSdlScreen.updateRecentlyPlayed();
    }
  }

  public static void updateFavourites(ReadableArray favouritesItems) {
    ArrayList<ServiceModel> favouritesData = new ArrayList<>();
    for (int i = 0; i < favouritesItems.size(); i++) {
      favouritesData.add(new ServiceModel(
          Objects.requireNonNull(favouritesItems.getMap(i)).getString("id"),
          Objects.requireNonNull(favouritesItems.getMap(i)).getString("name"),
          Objects.requireNonNull(favouritesItems.getMap(i)).getString("description"),
          favouritesItems.getMap(i)
        )
      );
    }
    favourites = favouritesData;

    if(SdlService.menuSdlScreen != null) {
      SdlService.menuSdlScreen.updateFavourites();
    }
  }

  public static void updateRecommended(ReadableArray recommendedItems) {
    ArrayList<ServiceModel> recommendedData = new ArrayList<>();
    for (int i = 0; i < recommendedItems.size(); i++) {
      recommendedData.add(new ServiceModel(
          Objects.requireNonNull(recommendedItems.getMap(i)).getString("id"),
          Objects.requireNonNull(recommendedItems.getMap(i)).getString("name"),
          Objects.requireNonNull(recommendedItems.getMap(i)).getString("description"),
          recommendedItems.getMap(i)
        )
      );
    }
    recommended = recommendedData;

    if(SdlService.menuSdlScreen != null) {
      SdlService.menuSdlScreen.updateRecommended();
    }

  }

  public static void updateLocalRadios(ReadableArray localRadiosItems) {
    ArrayList<ServiceModel> localRadiosData = new ArrayList<>();

    for (int i = 0; i < localRadiosItems.size(); i++) {
      localRadiosData.add(new ServiceModel(
          Objects.requireNonNull(localRadiosItems.getMap(i)).getString("id"),
          Objects.requireNonNull(localRadiosItems.getMap(i)).getString("name"),
          Objects.requireNonNull(localRadiosItems.getMap(i)).getString("description"),
          localRadiosItems.getMap(i)
        )
      );
    }

    localRadios = localRadiosData;

    if(SdlService.menuSdlScreen != null) {
      SdlService.menuSdlScreen.updateLocalRadios();
    }
  }

  /**
   * Only stored: nothing in this class reacts to the change, unlike the list updates.
   */
  public static void setIsInternetReachable(Boolean connected) {
    isInternetReachable = connected;
  }

  public static void setOnBoardingCount(Integer number) {
    onBoardingCount = number;
  }

}
