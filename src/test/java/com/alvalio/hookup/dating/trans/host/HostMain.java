package com.alvalio.hookup.dating.trans.host;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * README's start command: starts the replacement servers, then runs the app in Robolectric
 * (HostSession), which takes its commands from standard input, -Dhost.script=FILE or
 * -Dhost.commands="cmd;cmd;...".
 */
public final class HostMain {

    private HostMain() {
    }

    public static void main(String[] args) {
        // The libraries' INFO lines (OkHttp's request headers, TF Lite) would bury the screens.
        Logger.getLogger("").setLevel(Level.WARNING);
        int status = 1;
        try {
            Servers.start();
            Result result = new JUnitCore().run(HostSession.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
            status = result.wasSuccessful() ? 0 : 1;
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
        }
        // The servers' threads would keep the JVM alive.
        System.exit(status);
    }
}
