/*
 * Drives WeatherServer through its bound WeatherService interface under Robolectric and checks the
 * broadcasts it sends and the state it keeps. The first test records the state and payload of each
 * WEATHER_INFO broadcast, then runs a start, a read, an update by URL, scheduled updates, priority
 * lookups, a bind to a client and a stop, waiting on the count of finished updates before each
 * check. The second test removes the active network and checks that Stop ends the server's wait
 * for it.
 */
package com.valtedor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Registering the shadow here makes every context in this class use the SDK check below when it
 * binds the implicit service intent.
 */
@Config(shadows = WeatherServerTest.TargetSdkContextImpl.class)
public class WeatherServerTest extends AppTest {
    /** Binds implicit service intents as Android does for an app that targets SDK 17 (Robolectric refuses them always). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class TargetSdkContextImpl extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Below SDK 21 the intent is accepted unchecked, so Robolectric's refusal of implicit
            // intents applies only to apps targeting 21 or later.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) super.validateServiceIntent(service);
        }
    }

    /**
     * Filled by the receiver in broadcast order, so index 1 of data pairs with the second state.
     */
    List<String> states = new ArrayList<>();
    List<String> data = new ArrayList<>();

    /**
     * Counts finished updates. The await conditions compare against it, so one Start followed by
     * one URL update gives 2.
     */
    long updated() {
        return states.stream().filter("Infomation_Updated"::equals).count();
    }

    @Test
    public void clientsStartReadUpdateScheduleBindAndStopIt() throws Exception {
        place(2, 0, "101280101");
        // Registered before Start so that the first "Infomation_Updating" broadcast is captured
        // too.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("WeatherInfo_Update_State"));
                data.add(intent.getStringExtra("WeatherInfomation"));
            }
        }, new IntentFilter("com.valtedor.weather_client.WEATHER_INFO"));
        Intent bind = new Intent("com.valtedor.weather.WeatherService");
        WeatherServer service = Robolectric.buildService(WeatherServer.class, bind).create().get();
        WeatherService server = WeatherService.Stub.asInterface(service.onBind(bind));

        server.Start();
        await(() -> updated() == 1);
        // Exactly two broadcasts per update: an Updating state and then an Updated state.
        assertEquals(List.of("Infomation_Updating", "Infomation_Updated"), states);
        assertTrue(data.get(1).contains("\"city\": \"广州\""));
        // The read returns the same text that the second broadcast carried.
        assertEquals(data.get(1), server.WeatherInfo_Read());

        server.WeatherInfo_Update(URL + "101280701.html");
        await(() -> updated() == 2);
        assertTrue(server.WeatherInfo_Read().contains("\"city\": \"珠海\""));

        // Two scheduled updates of the saved place, then none.
        server.WeatherInfo_SetUpdate(0, 300, 2);
        await(() -> updated() == 4);
        assertTrue(server.WeatherInfo_Read().contains("\"city\": \"广州\""));
        // The condition is never true, so this only waits out the timeout, giving time for any
        // third scheduled run to appear.
        waitUntil(() -> false, 20);
        assertEquals(4, updated());

        assertEquals(1000, server.GetPriority("1000"));
        assertEquals(0, server.GetPriority("100"));

        WeatherServiceClient.Stub client = new WeatherServiceClient.Stub() {};
        // Maps the client action to a component and binder, so bindService with that implicit
        // intent connects to this client.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.example.client.WEATHER"), new ComponentName("com.example.client", "Client"), client);
        server.Bind("com.example.client.WEATHER");
        // The connection arrives asynchronously, so the field is polled until it is set.
        await(() -> service.WeatherServerClient != null);

        // Creates a live timer so that Stop is seen to cancel it and clear the static field.
        server.WeatherInfo_SetUpdate(60000, 60000, 0);
        assertNotNull(WeatherInfo.WeatherInfoUpdate_Timer);
        server.Stop();
        assertNull(service.WeatherServerClient);
        assertNull(WeatherInfo.WeatherInfoUpdate_Timer);
        assertTrue(WeatherServer.IsClose());
    }

    @Test
    public void stoppingWhileOfflineStopsWaitingForTheNetwork() throws Exception {
        // With no active network info the device counts as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        place(2, 0, "101280101");
        WeatherService server = startServer();
        assertTrue(waitsForTheNetwork());
        server.Stop();
        assertFalse(waitsForTheNetwork());
    }
}
