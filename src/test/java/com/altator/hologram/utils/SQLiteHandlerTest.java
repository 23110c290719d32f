/*
 * Checks SQLiteHandler's purchase and like tables on Robolectric's application context by adding
 * entries for several user ids and reading them back per user.
 */
package com.altator.hologram.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Purchases and likes are kept per user, once each. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {

    private final SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());

    @Test
    public void purchasesArePerUserAndOnce() {
        // Adding theme 5 twice for the same user must leave one entry, so user "0" ends up with
        // themes 5 and 7 only.
        db.addPurchase("0", 5);
        db.addPurchase("0", 5);
        db.addPurchase("0", 7);
        // An id with an apostrophe must be stored and looked up as its own user.
        db.addPurchase("o'neil", 9);
        assertEquals(2, db.getPurchasedThemes("0").size());
        assertTrue(db.getPurchasedThemes("0").keySet().containsAll(Arrays.asList(5, 7)));
        assertEquals(Collections.singleton(9), db.getPurchasedThemes("o'neil").keySet());
        // A user with no rows gets an empty map.
        assertTrue(db.getPurchasedThemes("nobody").isEmpty());
    }

    @Test
    public void likesAreAddedOnceAndRemovedPerUser() {
        db.addLikedTheme("0", 3);
        db.addLikedTheme("0", 3);
        db.addLikedTheme("0", 4);
        db.addLikedTheme("1", 3);
        // Removing theme 3 for user "0" must leave user "1"'s like of theme 3 in place.
        db.removeLikedTheme("0", 3);
        assertEquals(Collections.singletonList(4), db.getLikedThemes("0"));
        assertEquals(Collections.singletonList(3), db.getLikedThemes("1"));
        assertTrue(db.getLikedThemes("nobody").isEmpty());
    }
}
