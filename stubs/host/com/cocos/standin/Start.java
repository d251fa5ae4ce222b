// The start: stands in for Android and the Cocos engine around the game's activity. It starts the
// HTTPS stand-ins, launches the app on Robolectric, then reads bridge calls from standard input,
// one a line ("method|arg|arg..."; "@grant N", "@deny N", "@scan TEXT", "@pick FILE", "@cancel" for
// the user's part) and prints what comes back: JS, TOAST, START, FINISH and ERRLOG lines.
package com.cocos.standin;

import com.cocos.standin.net.StandIns;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

public class Start {
    static final Path SERVED = Path.of(System.getProperty("standin.served", "target/served"));
    static final Path SEED = Path.of(System.getProperty("standin.seed", "stubs/seed.json"));
    static final File GALLERY = new File(System.getProperty("standin.gallery", "target/gallery"));

    public static void main(String[] args) throws Exception {
        StandIns.start(SERVED, SEED);
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        StandIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(StandInRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.err;
            Device device = new Device(GALLERY);
            int printed = 0;
            int logs = 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                String[] parts = line.split("\\|", -1);
                String[] words = line.split(" ", 2);
                switch (words[0]) {
                    case "@grant":
                    case "@deny":
                        device.answerPermission(Integer.parseInt(words[1].trim()), words[0].equals("@grant"));
                        break;
                    case "@scan":
                        device.scan(words.length > 1 ? words[1] : "");
                        break;
                    case "@pick":
                        device.pick(new File(words[1].trim()));
                        break;
                    case "@cancel":
                        device.cancel();
                        break;
                    default:
                        device.call(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                }
                long quietSince = System.currentTimeMillis();
                while (System.currentTimeMillis() - quietSince < 500) {
                    device.idle();
                    if (busy() || printed < device.events.size() || logs < StandIns.backend.errorLogs.size()) {
                        quietSince = System.currentTimeMillis();
                    }
                    for (; printed < device.events.size(); printed++) {
                        System.out.println(device.events.get(printed));
                    }
                    for (; logs < StandIns.backend.errorLogs.size(); logs++) {
                        System.out.println("ERRLOG: " + StandIns.backend.errorLogs.get(logs));
                    }
                    Thread.sleep(20);
                }
            }
        }

        /** Whether a call's thread still runs: a thread the code started, or a pool thread at work. */
        private static boolean busy() {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getName();
                if (name.startsWith("Thread-") && thread.isAlive()
                        || (name.startsWith("OkHttp http") || name.startsWith("AsyncTask"))
                        && thread.getState() == Thread.State.RUNNABLE) {
                    return true;
                }
            }
            return false;
        }
    }
}
