/*
 * Holds one list entry: its id, name and description strings, plus the whole source map copied
 * into a HashMap with toHashMap.
 */
package com.eldavan.mobile.sdl.model;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class ServiceModel {

  private String id;
  private String name;
  private String description;
  private HashMap<String,Object> originalData;

  public ServiceModel(String id, String name, String description, ReadableMap originalData){
    this.id = id;
    this.name = name;
    this.description = description;
    // A null map throws here. The HashMap form is what Arguments.makeNativeMap accepts.
    this.originalData = originalData.toHashMap();
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public HashMap<String, Object> getOriginalData() {
    return originalData;
  }
}
