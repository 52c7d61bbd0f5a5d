/*
 * The start (see the README): plays Android's part and the Unity game's under Robolectric, run by
 * JUnitCore. Launches MainActivity with start.intent, then does each line of start.script.
 */
package com.vallelia.shoushouUC;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Does step, then lets the threads it started and the UI thread finish. */
    public static void settle(ThrowingRunnable step) throws Throwable {
        // Threads alive before the step are recorded so that only the ones the step starts are
        // joined. Daemon threads are skipped, and each join waits at most 30 seconds. Threads
        // started after the second scan are not waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(30000);
            }
        }
        // Idling the main looper afterwards runs what those threads posted to the UI thread, such
        // as the SDK's event deliveries.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void start() throws Throwable {
        ShadowLog.stream = System.out;
        // The pay server's order address is set as pay.url before the activity is built.
        System.setProperty("pay.url", PayServer.start());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String launch = System.getProperty("start.intent", "");
        // For example "data=abc" puts "abc" in the data extra, since substring(5) skips "data=".
        // Any other non-empty value is parsed as a URI and set as the intent's data, and an empty
        // value leaves a plain ACTION_MAIN intent.
        if (launch.startsWith("data=")) {
            intent.putExtra("data", launch.substring(5));
        } else if (!launch.isEmpty()) {
            intent.setData(Uri.parse(launch));
        }
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script", "example/game.txt")))) {
            System.out.println("> " + line);
            // The first word is the command and the rest of the line its argument, so "Pay 6 a|b
            // x_42 ord1" gives Pay with "6 a|b x_42 ord1". A blank line gives an empty command,
            // which is reported as unknown.
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            settle(() -> {
                switch (words[0]) {
                    case "Init": game.Init(); break;
                    case "Login": game.Login(); break;
                    case "Pay": game.Pay(arg); break;
                    case "CreateRole": game.CreateRole(arg); break;
                    // A non-numeric argument makes parseInt throw, which ends the run.
                    case "UpdateLevel": game.UpdateLevel(Integer.parseInt(arg)); break;
                    case "UpdatePlayerInfo": game.UpdatePlayerInfo(arg); break;
                    case "LoginOut": game.LoginOut(); break;
                    case "Exit": game.Exit(); break;
                    case "ok": press(AlertDialog.BUTTON_POSITIVE); break;
                    case "cancel": press(AlertDialog.BUTTON_NEGATIVE); break;
                    // Unknown commands are printed and skipped, and the script goes on.
                    default: System.out.println("unknown line: " + line);
                }
            });
        }
    }

    /**
     * Clicks a button of the most recently shown AlertDialog, so ok and cancel answer whatever
     * question the SDK asked last.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }
}
