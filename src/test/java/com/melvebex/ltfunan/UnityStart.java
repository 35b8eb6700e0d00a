/*
 * Does Unity's part and no more: launches the activity from the manifest's launcher intent, calls
 * the methods a calls file names on UnityPlayerNativeActivity.instance by name, prints each return
 * value and every log line, and ends by pausing, stopping and destroying the activity. One call a
 * line: the method's name, then its arguments separated by tabs; a String[] comma-separated.
 * Run: mvn -q test -Dtest=UnityStart [-Dcalls=file]
 */
package com.melvebex.ltfunan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    /** Starts the activity that the package manager's launch intent names, as Android does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<? extends Activity> controller = launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/calls.tsv")))) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.split("\t", -1);
            System.out.println("> " + line.replace('\t', ' '));
            Object result = call(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            if (result != null) {
                System.out.println("< " + result);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }

    private static Object call(String name, String[] texts) throws Exception {
        for (Method method : UnityPlayerNativeActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != texts.length) {
                continue;
            }
            Object[] args = new Object[texts.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == String[].class ? texts[i].split(",", -1)
                        : types[i] == int.class ? Integer.valueOf(texts[i])
                        : types[i] == float.class ? Float.valueOf(texts[i]) : texts[i];
            }
            return method.invoke(UnityPlayerNativeActivity.instance, args);
        }
        throw new NoSuchMethodException(name + " with " + texts.length + " arguments");
    }
}
