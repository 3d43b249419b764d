package com.obvanix.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the example game under Robolectric and plays the host. Steps (arguments, in order):
 * tap:LABEL (a shown text, e.g. a game button), click:ID (a view by id name), type:ID=TEXT, back,
 * idle[:MS], shot:FILE.png; set:KEY=VALUE sets a setting before the game starts (e.g.
 * set:PD_DOMAIN_AREA=jp). After each step it prints the game's new results, new toasts and the
 * texts of the top window.
 * Under "mvn exec:java" it first starts a JVM of its own with the flags the SDK needs.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("example.forked") == null) {
            int rc = fork(args);
            if (rc != 0) {
                throw new IllegalStateException("the example ended with exit code " + rc);
            }
            return;
        }
        System.setProperty("example.steps", String.join("\n", args));
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int fork(String[] args) throws Exception {
        String classpath = System.getProperty("java.class.path");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader instanceof URLClassLoader) {
            StringBuilder sb = new StringBuilder();
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                sb.append(new File(url.toURI()).getPath()).append(File.pathSeparator);
            }
            classpath = sb.toString();
        }
        File nativeDir = new File("target/native");
        for (String entry : classpath.split(File.pathSeparator)) {
            File f = new File(entry);
            if (f.getName().equals("classes") && f.getParentFile() != null) {
                nativeDir = new File(f.getParentFile(), "native");
            }
        }
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Dexample.forked=1");
        cmd.add("-Drobolectric.usePreinstrumentedJars=false");
        cmd.add("-Djava.library.path=" + nativeDir.getAbsolutePath());
        cmd.add("--add-exports");
        cmd.add("java.base/com.sun.crypto.provider=ALL-UNNAMED");
        cmd.add("-cp");
        cmd.add(classpath);
        cmd.add(Launcher.class.getName());
        for (String a : args) {
            cmd.add(a);
        }
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }
}
