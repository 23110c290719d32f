/*
 * Starts the app through the launcher helper against the stub server and checks that the feed ends
 * up showing exactly the theme ids from the server's seed file, stubs/server/themes.json. The
 * first theme card on screen must show the name of feed entry 1. The activity is paused, stopped
 * and destroyed, and the server is stopped, in finally, even when an assertion fails.
 */
package com.altator.hologram;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.altator.hologram.ui.FeedFragment;
import com.data.LocationQueryJSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartShowsTheServersThemesInTheFeed() throws Exception {
        StubServer server = Host.startServer();
        Host.installStore();
        ActivityController<Activity> launched = Host.launch();
        try {
            MainActivity activity = (MainActivity) launched.get();
            // Polls for up to 20000 ms until the static feed holds more than one entry. The
            // boolean from runUntil is asserted, so a timeout fails the test.
            assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));

            List<LocationQueryJSON.Spot> seed = new Gson().fromJson(new FileReader("stubs/server/themes.json"),
                    new TypeToken<List<LocationQueryJSON.Spot>>() {}.getType());
            // Comparing sets ignores order and duplicates. Header entries carry no theme, so they
            // are skipped when the shown ids are collected.
            Set<Integer> served = new HashSet<>(), shown = new HashSet<>();
            for (LocationQueryJSON.Spot spot : seed) served.add(spot.getId());
            // One copy of the static list is taken, so every check below reads the same entries.
            List<LocationQueryJSON.Spot> feed = new ArrayList<>(FeedFragment.feedSpots);
            for (LocationQueryJSON.Spot spot : feed) if (!spot.isHeader) shown.add(spot.getId());
            assertEquals(served, shown);

            View card = activity.findViewById(R.id.feedCarnameText);
            assertTrue(card.isShown());
            // trim drops whitespace around the card's text before it is compared with the theme
            // name of feed entry 1.
            assertEquals(feed.get(1).getThemeName(), ((TextView) card).getText().toString().trim());
        } finally {
            launched.pause().stop().destroy();
            server.stop();
        }
    }
}
