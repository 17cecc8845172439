package com.rentetor.tnwzgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/**
 * The app's start (README): Robolectric is the device. It launches AppActivity beside the
 * stand-in server, then runs the script calls in the file named by -Dcalls, one a line as
 * "class|static method|argument|...", and prints what comes back: return values, evalString
 * scripts, toasts and started intents (which the device's gallery, camera and crop apps answer).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int scripts;
    private int toasts;

    @Test
    public void start() throws Exception {
        StubServer.start();
        ShadowLog.stream = System.out;
        NewProcess.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("== launched " + activity.getComponentName().flattenToShortString());
        settle(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(">> " + line);
            String[] parts = line.split("\\|", -1);
            try {
                Object result = call(Class.forName(parts[0].replace('/', '.')), parts[1], parts);
                System.out.println("<< returned " + (result == null ? "(void)" : "\"" + result + "\""));
            } catch (InvocationTargetException e) {
                System.out.println("<< threw " + e.getCause());
            }
            settle(activity);
        }
    }

    private static Object call(Class<?> type, String name, String[] parts) throws Exception {
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(name) && params.length == parts.length - 2) {
                Object[] args = new Object[params.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = params[i] == int.class ? Integer.parseInt(parts[i + 2]) : parts[i + 2];
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + (parts.length - 2) + " arguments");
    }

    /** Lets the app's threads and the device's apps answer, and prints what reached the script and the screen. */
    private void settle(AppActivity activity) throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            while (DeviceApps.answerNext(activity) != null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity(); intent != null;
                    intent = shadowOf(activity.getApplication()).getNextStartedActivity()) {
                System.out.println("<< started " + intent + (intent.getExtras() == null ? "" : " " + new java.util.TreeSet<>(intent.getExtras().keySet())));
            }
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("<< toast " + ShadowToast.getTextOfLatestToast());
            }
        }
        List<ShadowLog.LogItem> evaluated = ShadowLog.getLogsForTag("evalString");
        for (; scripts < evaluated.size(); scripts++) {
            System.out.println("<< evalString " + evaluated.get(scripts).msg);
        }
    }
}
