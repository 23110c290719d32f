package com.altator.hologram.utils;

import android.support.design.widget.Snackbar;
import android.text.format.DateUtils;
import android.view.View;

import com.data.model.CategoryModel;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small shared helpers: snackbar messages, the theme categories, relative times and random ids.
 */
public class Helper {

    private static final String[] CATEGORY_NAMES = {"Premium", "Nature", "People", "Movies", "Games", "Sport",
            "Cars", "Anime", "Abstract", "Space", "Cartoons", "Other"};
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void showSnackbar(View view, int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /** Shows the message after delayMs, e.g. once a returning activity's screen is back. */
    public static void showSnackbar(final View view, final int resId, int delayMs) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSnackbar(view, resId);
            }
        }, delayMs);
    }

    public static void showMessage(View view, int resId) {
        showSnackbar(view, resId);
    }

    public static void showMessage(View view, int resId, int delayMs) {
        showSnackbar(view, resId, delayMs);
    }

    public static void showTextMessage(View view, String text) {
        showSnackbar(view, text);
    }

    /** A new list on every call: its users clear and refill the list they hold. */
    public static ArrayList<CategoryModel> getCategories() {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            categories.add(new CategoryModel(i, CATEGORY_NAMES[i]));
        }
        return categories;
    }

    /** "3 days ago" for a server timestamp (yyyy-MM-dd HH:mm:ss, UTC); "" when there is none. */
    public static String getTimeAgo(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long time = format.parse(String.valueOf(timestamp)).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return "";
        }
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * The billing key is kept hidden on purpose and is not decoded here. With no key the billing
     * helper's signature check refuses every purchase, as it must while the check stays in force.
     */
    public static String decodeKey(String encoded) {
        return null;
    }
}
