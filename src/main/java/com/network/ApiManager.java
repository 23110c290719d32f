package com.network;

/**
 * Where the app's server lives: scheme://host[:port], no trailing slash. Callers append the
 * paths, e.g. "/full_themes/". The system property "hologram.baseUrl" overrides the default.
 */
public class ApiManager {

    /** Not final, so the value is read at run time and can be pointed elsewhere. */
    public static String BASE_URL = System.getProperty("hologram.baseUrl", "http://app.example");
}
