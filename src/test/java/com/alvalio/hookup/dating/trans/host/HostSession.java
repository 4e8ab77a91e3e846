package com.alvalio.hookup.dating.trans.host;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * One run of the app for a person at the keyboard (started by HostMain): launches the app, prints
 * the screen, then takes commands (AppHost.command), one a line, printing the screen after each,
 * until quit or the end of input. Commands come from -Dhost.commands (separated by ';'), else the
 * file -Dhost.script, else standard input. Errors the app logs, and warnings with an exception,
 * are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a phone's pixel density: the Spark cards are thrown by a drag of 360 px
public class HostSession {

    private int logsShown;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Test
    public void session() throws IOException {
        AppHost host = new AppHost(System.out);
        host.launch();
        printLogs();
        System.out.print(host.screen());
        BufferedReader commands = commands();
        for (String line; (line = commands.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                host.command(line);
            } catch (RuntimeException e) {
                if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().equals(AppHost.class.getName())) {
                    System.out.println("host: " + e.getMessage()); // a command the screen can't take
                } else {
                    e.printStackTrace(System.out);
                }
            }
            printLogs();
            System.out.print(host.screen());
        }
    }

    private static BufferedReader commands() throws IOException {
        String inline = System.getProperty("host.commands", "");
        if (!inline.isEmpty()) {
            return new BufferedReader(new StringReader(inline.replace(';', '\n')));
        }
        String script = System.getProperty("host.script", "");
        if (!script.isEmpty()) {
            return Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
        }
        return new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** The app's log lines since the last call that are errors or carry an exception. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(Math.min(logsShown, logs.size()), logs.size())) {
            if (item.type >= Log.ERROR || item.type == Log.WARN && item.throwable != null) {
                System.out.println("log " + "  VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
                if (item.throwable != null) {
                    item.throwable.printStackTrace(System.out);
                }
            }
        }
        logsShown = logs.size();
    }
}
