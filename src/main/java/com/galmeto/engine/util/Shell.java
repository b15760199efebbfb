package com.galmeto.engine.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in a shell process and collects what they print.
 */
public class Shell {

    private Shell() {
    }

    /**
     * Runs the commands in the given shell (e.g. "sh" or "su"); returns the lines printed on
     * stdout, or null when the shell cannot be started.
     */
    public static List<String> run(String shell, String[] commands) {
        List<String> output = Collections.synchronizedList(new ArrayList<String>());
        try {
            Process process = Runtime.getRuntime().exec(shell);
            DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
            StreamGobbler stdout = new StreamGobbler(shell + "-", process.getInputStream(), output);
            StreamGobbler stderr = new StreamGobbler(shell + "*", process.getErrorStream(), (List<String>) null);
            stdout.start();
            stderr.start();
            try {
                for (String command : commands) {
                    stdin.write((command + "\n").getBytes("UTF-8"));
                    stdin.flush();
                }
                stdin.write("exit\n".getBytes("UTF-8"));
                stdin.flush();
            } catch (IOException e) {
                // the shell exited early (e.g. su refused); what it printed is still read below
            }
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
                try {
                    stdin.close();
                } catch (IOException ignored) {
                    // already closed
                }
                return null;
            }
            try {
                stdin.close();
            } catch (IOException e) {
                // already closed
            }
            stdout.join();
            stderr.join();
            process.destroy();
            // su exits with 255 when access is denied
            if ("su".equals(shell) && process.exitValue() == 255) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        }
        return output;
    }

    /**
     * Commands run as the super user.
     */
    public static class SU {

        private SU() {
        }

        public static List<String> run(String command) {
            return Shell.run("su", new String[]{command});
        }

        /**
         * True when su can be run and gives uid 0.
         */
        public static boolean available() {
            List<String> result = Shell.run("su", new String[]{"id"});
            if (result == null) {
                return false;
            }
            for (String line : result) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }
    }
}
