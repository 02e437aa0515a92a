package com.valtedor.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app on Robolectric against the stand-in servers (stubs/start.sh). The host's part: it
 * runs the services the app starts, and clears the app's static state between tests, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String URL = "http://www.weather.com.cn/data/cityinfo/";
    protected Application app;
    ServiceController<Weather_SetClime_Activity.WeatherOnReceiverRun_Service> receiverService;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        WeatherInformation.info_back = null;
        WeatherServer.weatherInfo = null;
        WeatherBiz.ClimesList_Province_P = WeatherBiz.ClimesList_City_P = 0;
        Weather_SetClime_Activity.DirPath = WeatherInfo.GetDirPath();
        Weather_SetClime_Activity.WeatherServerListener = null;
        new File("/data/data/" + app.getPackageName() + "/database/" + WeatherBiz.WeatherDataBase_FileName).delete();
    }

    @After
    public void stopUpdates() {
        if (WeatherInfo.WeatherInfoUpdate_Timer != null) WeatherInfo.WeatherInfoUpdate_Timer.cancel();
        WeatherInfo.WeatherInfoUpdate_Timer = null;
        waitUntil(() -> WeatherInfo.Information == null || WeatherInfo.Information.IsUpdated, 100);
    }

    /** Writes the place file as the settings page does. */
    protected static void place(int group, int child, String code) {
        Weather_SetClime_Activity.SetWeatherInfo("0\r\n" + group + "\r\n" + child + "\r\n" + code + "\r\n" + URL + code + ".html");
    }

    protected static String placeFile() throws Exception {
        return new String(Files.readAllBytes(new File(WeatherInfo.GetDirPath(), WeatherInfo.Focus_File).toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the settings page and waits for its layout and its update check (the stand-in holds a newer release). */
    protected Weather_SetClime_Activity openSettings() {
        int dialogs = ShadowDialog.getShownDialogs().size();
        Weather_SetClime_Activity page = Robolectric.buildActivity(Weather_SetClime_Activity.class).setup().get();
        await(() -> page.weatherInfoView != null && ShadowDialog.getShownDialogs().size() > dialogs);
        return page;
    }

    /** Whether the app waits for a connectivity change (NetworkDetector.StateListener is open). */
    protected boolean waitsForTheNetwork() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void await(BooleanSupplier condition) {
        assertTrue(waitUntil(condition, 200));
    }

    /** Runs the main thread and the started services until the condition holds, 50 ms a round. */
    protected boolean waitUntil(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            while (runNextStartedService()) {}
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Runs the next service the app started, as the system would (services bound only are left); false when there is none. */
    protected boolean runNextStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) return false;
        if (started.getComponent() == null) return true;
        if (receiverService == null) {
            receiverService = Robolectric.buildService(Weather_SetClime_Activity.WeatherOnReceiverRun_Service.class).create();
        }
        receiverService.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Runs the main thread without a pause until the condition holds (5 s at most), so that what a
     * background thread posts runs at once, as on a device.
     */
    protected void spin(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    protected WeatherService startServer() throws Exception {
        Intent bind = new Intent("com.valtedor.weather.WeatherService");
        WeatherService server = WeatherService.Stub.asInterface(Robolectric.buildService(WeatherServer.class, bind).create().get().onBind(bind));
        server.Start();
        return server;
    }
}
