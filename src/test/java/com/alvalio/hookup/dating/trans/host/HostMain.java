package com.alvalio.hookup.dating.trans.host;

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
        Servers.start();
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The servers' threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
