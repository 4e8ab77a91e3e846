/*
 * Drives the app through AppHost from the launcher, with any stored session deleted before each
 * test. The first test launches once and expects the welcome activity. The second runs the sign-up
 * script as user commands and checks that a session id now exists. It then launches again, which
 * first closes the open screens, and expects the main activity with tab 0 selected. Both tests
 * require that the host recorded no main-thread exceptions.
 */
package com.alvalio.hookup.dating.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvalio.hookup.dating.trans.Activity.JoinsUsActivity;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SplashActivity, started from the launcher through MyApp, opens the welcome screen without a
 * session, and the main screen on its first tab with a session from a sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    /** SessionManager caches the session in a static field, which outlives Robolectric's reset. */
    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
    }

    @Test
    public void withoutSessionSplashOpensWelcome() {
        AppHost host = new AppHost(System.out);
        host.launch();
        assertTrue(host.screen(), host.current() instanceof JoinsUsActivity);
        assertEquals(Collections.emptyList(), host.errors());
    }

    @Test
    public void withSessionFromSignUpSplashOpensMainOnFirstTab() throws IOException {
        AppHost host = new AppHost(System.out);
        host.launch();
        for (String step : signUpSteps()) {
            try {
                host.command(step);
            } catch (RuntimeException e) {
                // Names the failing step and the screen it met, so the failure shows where the
                // script broke.
                throw new AssertionError(step + ": " + e.getMessage() + "\n" + host.screen(), e);
            }
        }
        assertFalse(host.screen(), Common.empty(SessionManager.getSessionId()));

        // A fresh launch from the launcher, with the session from sign-up still stored.
        host.launch();
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        assertEquals(0, ((TabLayout) host.find("home_foot_tabs")).getSelectedTabPosition());
        assertEquals(Collections.emptyList(), host.errors());
    }

    /** The sign-up script of the start command (src/test/resources/host/sign-up.txt). */
    private static List<String> signUpSteps() throws IOException {
        try (InputStream in = SplashRouteTest.class.getResourceAsStream("/host/sign-up.txt")) {
            List<String> steps = new ArrayList<>();
            // Splits on \n only; trim then drops a trailing \r, so "tap Next\r" becomes "tap
            // Next". A line is skipped as a comment only when # is its first character, since that
            // check runs before trim.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    steps.add(line.trim());
                }
            }
            return steps;
        }
    }
}
