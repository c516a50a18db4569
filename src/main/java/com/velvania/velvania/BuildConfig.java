package com.velvania.velvania;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvania.velvania";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.3.7";
  // The app's backend and the Google Maps web service; a run or a test points them elsewhere with these system properties.
  public static final String SERVER_URL = System.getProperty("velvania.server", "https://api.trip-planner.example/");
  public static final String GOOGLE_MAPS_URL = System.getProperty("velvania.maps", "https://maps.googleapis.com/");
}
