/*
 * Drives the whole app once on Robolectric at a 1280x720 landscape size. It starts the launcher
 * activity, binds the weather service through its intent action and asks it for updates, then
 * clicks into the settings page. For each screen it prints the visible texts and saves a PNG
 * screenshot under target. waitFor pumps the main looper and hands each started service intent to
 * one receiver service until a screen shows a temperature, and texts walks the view tree
 * collecting visible text. The update dialog's texts and the service's data are printed last.
 */
package com.valtedor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays the TV box. It launches the manifest's launcher activity, binds
 * WeatherServer as a client app would, runs what the app starts, and prints what the screens show.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    Application app;
    /**
     * Created on the first started intent and then reused, so every started intent goes to the
     * same service instance.
     */
    ServiceController<Weather_SetClime_Activity.WeatherOnReceiverRun_Service> receiverService;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new box: no copy of the city database from an earlier run.
        new File("/data/data/" + app.getPackageName() + "/database/weather.db").delete();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> pageController = launch(launch);
        Activity page = pageController.get();
        waitFor(page, 30);
        show("Weather page", page, "weather-page.png");

        // A client app binds WeatherServer by its action and starts it.
        Intent bind = new Intent("com.valtedor.weather.WeatherService").setPackage(app.getPackageName());
        // Resolving the intent through the package manager finds the service class declared for
        // that action, which is then created and bound directly.
        ServiceInfo info = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        Class<? extends android.app.Service> cls = Class.forName(info.name).asSubclass(android.app.Service.class);
        WeatherService server = WeatherService.Stub.asInterface(Robolectric.buildService(cls, bind).create().get().onBind(bind));
        server.Start();
        // This client asks for an update every 10 s.
        server.WeatherInfo_SetUpdate(0, 10000, 0);

        // The user clicks the weather panel: the settings page opens over the weather page.
        ((Weather_Diaplay_Activity) page).weatherInfoView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The weather page is paused and stopped before the settings page is set up, as when one
        // activity covers another.
        pageController.pause().stop();
        Activity settings = launch(next).get();
        waitFor(settings, 30);
        show("Settings page", settings, "settings-page.png");
        // Printed only when the settings page's update check has opened a dialog that is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Update dialog ==\n" + String.join("\n", texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
        }
        System.out.println("WeatherServer's data: " + server.WeatherInfo_Read());
    }

    ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Builds whatever activity class the intent names and takes it through setup up to the
        // resumed state.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main thread and the services the app starts until a screen shows temperatures. */
    void waitFor(Activity activity, int seconds) throws Exception {
        // Up to seconds*10 rounds of about 100 ms; returns early once any visible text contains
        // the Celsius sign, and otherwise returns without an error when the time runs out.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every service intent started since the last round, passing each to
            // startCommand with the round number as start id.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (receiverService == null) {
                    receiverService = Robolectric.buildService(Weather_SetClime_Activity.WeatherOnReceiverRun_Service.class).create();
                }
                receiverService.withIntent(started).startCommand(0, i);
            }
            // Idled again so that what the services posted is on screen before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (texts(activity.getWindow().getDecorView(), new ArrayList<>()).stream().anyMatch(t -> t.contains("℃"))) return;
            Thread.sleep(100);
        }
    }

    List<String> texts(View view, List<String> out) {
        // A hidden view drops its whole subtree and empty texts are skipped; children are visited
        // in order, so the list follows the layout depth first.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    void show(String title, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + title + " ==\n" + String.join("\n", texts(root, new ArrayList<>())));
        // Draws the decor view at its laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory, replacing a screenshot from an earlier run.
        File file = new File("target", png);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("(screenshot: " + file.getPath() + ")");
    }
}
