/*
 * Bound Android service that exposes weather controls to other processes through a WeatherService
 * binder and reports progress by broadcast. Start creates a fresh WeatherInfo, registers a
 * listener that turns its pre-update and updated callbacks into WEATHER_INFO broadcasts carrying
 * the state and the JSON data, and marks the service as started. Results and state live in static
 * fields, so WeatherInfo_Read and the static helpers return the latest values across binder calls.
 * Close is guarded by a flag, so its body runs once until Main resets the flag; Stop, onUnbind and
 * onDestroy all call it.
 */
package com.valtedor.weather;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class WeatherServer extends Service {
    /** The Constant State_CLOSE. */
    public static final int State_CLOSE = 0;

    /** The Constant State_START. */
    public static final int State_START = 1;

    /** The State. */
    public static int State = State_CLOSE;

    /** The weather info. */
    static WeatherInfo weatherInfo;

    /** The weather Info update delay. */
    static long WeatherInfo_Update_Delay;

    /** The weather Info update period. */
    static long WeatherInfo_Update_Period;

    /** The weather Info update repeat times. */
    static long WeatherInfo_Update_RepeatNum;

    /** The weather Info data. */
    static String WeatherInfo_Data = null;

    /** The weather Info data back . */
    static String WeatherInfo_Data_back = null;

    /** The weather Info Update state. */
    public static String WeatherInfo_State = null;

    /** The weather Info Update flag. */
    static boolean WeatherInfo_Update_Flag = false;

    /** The weather server client. */
    WeatherServiceClient WeatherServerClient = null;

    /** The weather service bind. */
    private WeatherService.Stub WeatherServiceBind = new WeatherService.Stub() {

        @Override
        public void Start() throws RemoteException {
            System.out.println("=============== WeatherServer Start!!! =================");
            Main();
            weatherInfo.setOnUpdatedListener(new WeatherInfo.OnInfoUpdateListener() {
                @Override
                public void OnInfoUpdated(String result) {
                    // When the flag is set, this result is not broadcast: the flag is cleared and
                    // UpdateWithSet runs instead. Main clears the flag on each Start.
                    if (WeatherInfo_Update_Flag) {
                        WeatherInfo_Update_Flag = false;
                        weatherInfo.UpdateWithSet();
                    } else {
                        WeatherInfo_State = WeatherInfo.WeatherInfo_Update_State.UPDATED;
                        if (result == null || "".equals(result)) {
                            WeatherInfo_Data = "";
                        } else {
                            WeatherInfo_Data = result;
                        }

                        // Receivers filter on this action; the extras carry the update state and
                        // the JSON text.
                        Intent intent = new Intent("com.valtedor.weather_client.WEATHER_INFO");
                        intent.putExtra("WeatherInfo_Update_State", WeatherInfo_State);
                        intent.putExtra("WeatherInfomation", WeatherInfo_Data);
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void OnInfoPreUpdate() {
                    WeatherInfo_State = WeatherInfo.WeatherInfo_Update_State.UPDATING;
                    Intent intent = new Intent("com.valtedor.weather_client.WEATHER_INFO");
                    intent.putExtra("WeatherInfo_Update_State", WeatherInfo_State);
                    // The data extra is empty while the update runs; WeatherInfo_Data keeps its
                    // previous value.
                    intent.putExtra("WeatherInfomation", "");
                    sendBroadcast(intent);
                }

            });
            // Start must come before WeatherInfo_Update and WeatherInfo_SetUpdate, which call
            // weatherInfo without a null check.
            State = State_START;
        }

        @Override
        public void Stop() throws RemoteException {
            System.out.println("=============== WeatherServer Stop!!! =================");
            Close();
        }

        @Override
        public int GetPriority(String ClientType) {
            int Priority = 0;
            // Only the exact string "1000" gets priority 1000 and every other value gets 0; a null
            // ClientType throws NullPointerException.
            if (ClientType.equals("1000")) {
                Priority = 1000;
            }
            return Priority;
        }

        @Override
        public void Bind(String pAction) {
            // Binds to the service matching pAction; the connection below stores its client
            // interface once it connects.
            bindService(new Intent(pAction), WeatherServerClientConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public String WeatherInfo_Read() throws RemoteException {
            return WeatherInfo_Data;
        }

        @Override
        public void WeatherInfo_Update(String URL) throws RemoteException {
            weatherInfo.Update(URL);
        }

        @Override
        public void WeatherInfo_SetUpdate(long Delay, long Period, long RepeatNum) throws RemoteException {
            weatherInfo.SetUpdate(Delay, Period, RepeatNum);
        }

    };

    /** The weather server client connection. */
    ServiceConnection WeatherServerClientConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The client interface is kept only when none is held, so later connections are
            // ignored.
            WeatherServerClient_Bind(service);
        }
    };

    /** The close flag. */
    boolean Close_Flag = false;

    /**
     * Weather server client_ bind.
     *
     * @param pService the service
     */
    void WeatherServerClient_Bind(IBinder pService) {
        if (WeatherServerClient == null) {
            WeatherServerClient = WeatherServiceClient.Stub.asInterface(pService);
        }
    }

    /**
     * Weather server client_un bind.
     *
     * @param pConnection the weather server client connection
     */
    void WeatherServerClient_unBind(ServiceConnection pConnection) {
        // Unbinds only when a client is connected, so a second call, or a call before any
        // connection, does nothing.
        if (WeatherServerClient != null) {
            unbindService(pConnection);
            WeatherServerClient = null;
        }
    }

    /**
     * Checks if is start.
     *
     */
    public static boolean IsStart() {
        return (State == State_START);
    }

    /**
     * Checks if is close.
     *
     */
    public static boolean IsClose() {
        return (State == State_CLOSE);
    }

    /**
     * Writes a debug log line.
     */
    private void Log(String message) {
        Log.d("WeatherService.Aidl", " ------ " + message + " ------");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        Log("service create");
        System.out.println("WeatherServer Enable");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log("service start id = " + startId);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log("service on bind");
        return WeatherServiceBind;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log("service on destroy");
        super.onDestroy();
        // Exit ends the process after closing, so nothing in this process runs past onDestroy.
        Exit();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log("service on unbind");
        // After an unbind the updates are closed, and a later client must call Start again to
        // build a new WeatherInfo.
        Close();
        return super.onUnbind(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        Log("service on rebind");
        super.onRebind(intent);
    }

    /**
     * Main.
     */
    void Main() {
        // Resets the per-run state so Start works again after Close; each Start builds a new
        // WeatherInfo and replaces the previous reference.
        Close_Flag = false;
        WeatherInfo_State = null;
        WeatherInfo_Update_Flag = false;
        // Uses the application context, which lives as long as the process rather than as long as
        // the service.
        weatherInfo = new WeatherInfo(this.getApplicationContext());
    }

    /**
     * Close.
     */
    void Close() {
        // The flag makes the work run once when Stop, onUnbind and onDestroy each call Close.
        if (!Close_Flag) {
            if (weatherInfo != null) {
                weatherInfo.Close();
            }
            WeatherServerClient_unBind(WeatherServerClientConnection);
            WeatherServerClient = null;
            Close_Flag = true;
            State = State_CLOSE;
        }
    }

    /**
     * Exit.
     */
    void Exit() {
        Close();
        // Terminates the whole process, including any running update threads.
        System.exit(0);
    }

    /**
     * Weather Information_ update with set.
     */
    public static void WeatherInfo_UpdateWithSet() {
        // Does nothing before the first Start, while weatherInfo is still null.
        if (weatherInfo != null) {
            weatherInfo.UpdateWithSet();
        }
    }
}
