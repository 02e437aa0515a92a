/*
 * Fetches one city's weather as JSON over HTTP on a background thread, parses it into an
 * Information record, and reports progress to a listener on the main thread. Update starts the
 * worker, which signals PREUPDATE, tries the given URL, then tries a URL built from the located
 * city code, and restores the static backup copy when both fail. A successful fetch is copied into
 * the shared backup, and the current record is turned back into JSON and sent with UPDATED.
 * IsUpdated gates Update so only one worker runs at a time: the flag is cleared when a worker
 * starts and set again when it finishes.
 */
package com.valtedor.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class WeatherInformation {

    static final String DEFAULT_CITYCODE = WeatherBiz.DEFAULT_CITYCODE;
    /**
     * Message codes handled by InfoUpdateHandler: the worker posts PREUPDATE before fetching and
     * UPDATED with the JSON string afterwards.
     */
    public static final int UPDATED = 0x00;
    public static final int PREUPDATE = 0x02;
    /**
     * Static, so the last good record is shared by every instance and outlives any one of them; it
     * is null until the first successful fetch, and Update restores from it only when it is
     * non-null.
     */
    static Information info_back = null;
    String TAG = "message";
    public String CityCode = DEFAULT_CITYCODE;
    public String URL_Interface = "";
    public String URL_Result = "";
    public String URL_Result_Back = "";
    /**
     * Result codes of UpdateInfo: OK after a parsed response, NETWORK for a null URL or a request
     * that throws, DATA when the body cannot be parsed.
     */
    final int UpdateInfo_E_OK = 0x00;
    final int UpdateInfo_E_NETWORK = 0x01;
    final int UpdateInfo_E_DATA = 0x02;
    Handler InfoUpdateHandler;
    /**
     * Works as an idle flag: Update does nothing while it is false, so calls made during a running
     * fetch are dropped, not queued.
     */
    boolean IsUpdated = false;
    Context context;
    public Information info;
    WeatherInfo.OnInfoUpdateListener onInfoUpdateListener = null;

    /**
     * The code is inserted as is, so a code of 123 gives a cityinfo path ending in 123.html.
     */
    public static String GetURLOfCityWeatherInfo(String pCityCode) {
        return "http://www.weather.com.cn/data/cityinfo/" + pCityCode + ".html";
    }

    /**
     * Flat record of string fields that all start empty; the fields are public so
     * InfoData_Back_To_InfoData can copy them by reflection.
     */
    public static class Information implements Cloneable {
        public String city = "";

        public String date_y = "";

        public String week = "";

        public String fchh = "";

        public String cityid = "";

        public String temp = "";

        public String weather = "";

        public String img = "";

        public String img_title = "";

        public String wind = "";

        public String fl = "";

        public String index = "";

        public String index_uv = "";

        public String index_co = "";

        /**
         * Shallow copy through Object.clone. Sharing the String fields is harmless because Strings
         * are immutable. It returns null only if cloning throws, which implementing Cloneable
         * prevents here.
         */
        public Object Clone() {
            Object o = null;
            try {
                o = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        /**
         * Wraps the fields under a weatherinfo key, using the field names as keys; the worker
         * sends this string as the UPDATED payload and also stores it in URL_Result.
         */
        public String GetJSONData() {
            String Data = "" +
                    "{" +
                    "\"weatherinfo\":" +
                    "{" +
                    "\"city\": \"" + city + "\" , " +
                    "\"date_y\": \"" + date_y + "\" , " +
                    "\"week\": \"" + week + "\" , " +
                    "\"fchh\": \"" + fchh + "\" , " +
                    "\"cityid\": \"" + cityid + "\" , " +
                    "\"temp\": \"" + temp + "\" , " +
                    "\"weather\": \"" + weather + "\" , " +
                    "\"img\": \"" + img + "\" , " +
                    "\"img_title\": \"" + img_title + "\" , " +
                    "\"wind\": \"" + wind + "\" , " +
                    "\"fl\": \"" + fl + "\" , " +
                    "\"index\": \"" + index + "\" , " +
                    "\"index_uv\": \"" + index_uv + "\" , " +
                    "\"index_co\": \"" + index_co + "\"" +
                    " }" +
                    "}";
            return Data;
        }
    };

    /**
     * The handler is bound to the main looper, so listener callbacks run on the main thread even
     * though the worker thread sends the messages. URL_Result starts null, so a non-200 first
     * response is parsed as null and reported as a data error.
     */
    public WeatherInformation(Context pContext, String URL) {
        context = pContext;
        URL_Interface = URL;
        URL_Result = null;
        info = new Information();
        InfoUpdateHandler = new Handler(context.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATED:
                        if (onInfoUpdateListener != null) {
                            // msg.obj is the JSON string; the worker replaces a null result with
                            // an empty string before sending, so toString has an object to call.
                            onInfoUpdateListener.OnInfoUpdated(msg.obj.toString());
                        }
                        break;
                    case PREUPDATE:
                        if (onInfoUpdateListener != null) {
                            onInfoUpdateListener.OnInfoPreUpdate();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Marks the instance idle so the first Update call is accepted.
        IsUpdated = true;
    }

    /**
     * Saves the raw result and a copy of info as the fallback; Update calls it after each
     * successful fetch.
     */
    void InfoData_Back() {
        URL_Result_Back = URL_Result;
        info_back = (Information) info.Clone();
        System.out.println("info_back = " + info_back + " <==> info = " + info);
    }

    /**
     * Needs info_back to be non-null, because field.get on a null source throws; Update checks
     * this before calling.
     */
    void InfoData_Back_To_InfoData() {
        URL_Result = URL_Result_Back;
        // Restores into the same object, which WeatherInfo.info holds too.
        for (java.lang.reflect.Field field : Information.class.getFields()) {
            try {
                field.set(info, field.get(info_back));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        System.out.println("info_back = " + info_back + " <==> info = " + info);
    }

    /**
     * Blocks the calling thread for the request, so it runs on the worker thread started by
     * Update; Android rejects network calls on the main thread. On success it also overwrites info
     * through SetInfo_CityInfo.
     */
    int UpdateInfo(String URL) {
        int Result = UpdateInfo_E_NETWORK;
        System.out.println("URL = " + URL);
        if (URL != null) {
            HttpGet httpRequest = new HttpGet(URL);
            HttpClient httpClient = new DefaultHttpClient();
            // 15000 ms limit both to connect and to wait between incoming data.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // A non-200 status leaves URL_Result as it was before the call, and that
                    // earlier value is what gets parsed below.
                    URL_Result = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Log.e(TAG, "httpClient.execute 或 Entity 异常");
                Result = UpdateInfo_E_NETWORK;
                // Returns before parsing; the finally block still shuts the connection manager
                // down.
                return Result;
            } finally {
                // Runs on every path, including the early return from the catch.
                httpClient.getConnectionManager().shutdown();
            }
            // 数据解析
            if (SetInfo_CityInfo(URL_Result) == false) {
                Result = UpdateInfo_E_DATA;
            } else {
                Result = UpdateInfo_E_OK;
            }
        }
        return Result;
    }

    /**
     * Reads the numbered forecast keys (temp1, weather1, img1 and so on) from a weatherinfo
     * object. Any missing key throws JSONException and returns false, while the fields assigned
     * before that key keep their new values.
     */
    boolean SetInfo_Forecast(String Data) {
        boolean IsParsed = true;
        if (Data != null && !"".equals(Data)) {
            try {
                JSONObject jsonObject = new JSONObject(Data);
                JSONObject Info_JSON = jsonObject.getJSONObject("weatherinfo");
                System.out.println(
                        info.city = Info_JSON.getString("city")
                );
                System.out.println(
                        info.temp = Info_JSON.getString("temp1")
                );
                System.out.println(
                        info.weather = Info_JSON.getString("weather1")
                );
                System.out.println(
                        info.cityid = Info_JSON.getString("cityid")
                );
                System.out.println(
                        info.date_y = Info_JSON.getString("date_y")
                );
                System.out.println(
                        info.week = Info_JSON.getString("week")
                );
                System.out.println(
                        info.fchh = Info_JSON.getString("fchh")
                );
                System.out.println(
                        info.img = Info_JSON.getString("img1")
                );
                System.out.println(
                        info.img_title = Info_JSON.getString("img_title1")
                );
                System.out.println(
                        info.wind = Info_JSON.getString("wind1")
                );
                System.out.println(
                        info.fl = Info_JSON.getString("fl1")
                );
                System.out.println(
                        info.index = Info_JSON.getString("index")
                );
                System.out.println(
                        info.index_uv = Info_JSON.getString("index_uv")
                );
                System.out.println(
                        info.index_co = Info_JSON.getString("index_co")
                );
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                Log.e(TAG, "JSONObject异常");
                IsParsed = false;
            }
        } else {
            IsParsed = false;
        }
        return IsParsed;
    }

    /**
     * Null or empty Data returns false without touching info. Keys this format lacks are reset to
     * empty strings, so no values from an earlier forecast parse remain. A failure partway through
     * keeps the fields already assigned.
     */
    boolean SetInfo_CityInfo(String Data) {
        boolean IsParsed = true;
        System.out.println("Data = " + Data);
        if (Data != null && !"".equals(Data)) {
            try {
                JSONObject jsonObject = new JSONObject(Data);
                JSONObject Info_JSON = jsonObject.getJSONObject("weatherinfo");
                System.out.println(
                        info.city = Info_JSON.getString("city")
                );
                // Joins the range, e.g. temp1 "5℃" and temp2 "12℃" give "5℃~12℃".
                System.out.println(
                        info.temp = Info_JSON.getString("temp1") + "~" + Info_JSON.getString("temp2")
                );
                System.out.println(
                        info.weather = Info_JSON.getString("weather")
                );
                System.out.println(
                        info.cityid = Info_JSON.getString("cityid")
                );
                System.out.println(
                        info.date_y = ""
                );
                System.out.println(
                        info.week = ""
                );
                System.out.println(
                        info.fchh = ""
                );
                System.out.println(
                        info.img = Info_JSON.getString("img1")
                );
                // Keeps the characters from the second one up to the first dot, so "d12.gif"
                // becomes "12". An img1 with no dot makes indexOf return -1, which throws
                // StringIndexOutOfBoundsException and is caught below as a parse failure.
                info.img = info.img.substring(1, info.img.indexOf("."));
                System.out.println(
                        info.img_title = ""
                );
                System.out.println(
                        info.wind = ""
                );
                System.out.println(
                        info.fl = ""
                );
                System.out.println(
                        info.index = ""
                );
                System.out.println(
                        info.index_uv = ""
                );
                System.out.println(
                        info.index_co = ""
                );
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.toString());
                Log.e(TAG, "JSONObject异常");
                IsParsed = false;
            }
        } else {
            IsParsed = false;
        }
        return IsParsed;
    }

    /**
     * Returns at once and does the work on a new thread; it is ignored while an earlier call is
     * still running.
     */
    public void Update(String URL) {
        if (IsUpdated) {
            IsUpdated = false;
            URL_Interface = URL;
            new Thread() {
                public void run() {
                    // Placed at the front of the queue so the listener gets the pre-update signal
                    // ahead of other pending messages.
                    InfoUpdateHandler.sendMessageAtFrontOfQueue(
                            InfoUpdateHandler.obtainMessage(
                                    PREUPDATE,
                                    0,
                                    0,
                                    0
                            )
                    );
                    // Try the given URL first, then the located city, then the last good data
                    if (
                            UpdateInfo(URL_Interface) != UpdateInfo_E_OK
                                    || info.city == null
                                    || info.temp == null
                                    || info.img == null) {
                        // The assignment inside the call stores the located-city URL in
                        // URL_Interface, replacing the one passed to Update.
                        if (
                                UpdateInfo(URL_Interface = GetURLOfCityWeatherInfo(WeatherBiz.getCityCode(context))) != UpdateInfo_E_OK
                                        || info.city == null
                                        || info.temp == null
                                        || info.img == null) {
                            // When both attempts fail and no backup exists, info keeps whatever
                            // the failed attempts wrote into it.
                            if (info_back != null) {
                                System.out.println("info_back");
                                InfoData_Back_To_InfoData();
                            }
                        } else {
                            System.out.println("Location Weather");
                            InfoData_Back();

                            // Records the located city as the focus entry: the three WeatherBiz
                            // list values, the city id and its URL, joined by
                            // Focus_File_SEPARATOR.
                            WeatherBiz.SetClimeListFocus(
                                    WeatherBiz.ClimesList_Country_P + WeatherInfo.Focus_File_SEPARATOR +
                                            WeatherBiz.ClimesList_Province_P + WeatherInfo.Focus_File_SEPARATOR +
                                            WeatherBiz.ClimesList_City_P + WeatherInfo.Focus_File_SEPARATOR +
                                            info.cityid + WeatherInfo.Focus_File_SEPARATOR +
                                            GetURLOfCityWeatherInfo(info.cityid)
                            );
                        }
                    } else {
                        System.out.println("URL_Interface");
                        InfoData_Back();
                    }
                    // The payload is built from the record, not the raw body, so fresh data and a
                    // restored backup go out in the same JSON shape.
                    URL_Result = info.GetJSONData();
                    System.out.println("URL_Result = " + URL_Result);
                    if (URL_Result == null) {
                        URL_Result = "";
                    }
                    InfoUpdateHandler.sendMessage(
                            InfoUpdateHandler.obtainMessage(
                                    UPDATED,
                                    0,
                                    0,
                                    URL_Result
                            )
                    );
                    // Re-enables Update only after UPDATED is queued, so a new fetch cannot start
                    // before this result is queued.
                    IsUpdated = true;
                }
            }.start();
        }
    }

    /**
     * Replaces any earlier listener; null stops callbacks because the handler checks for it.
     */
    public void setOnInfoUpdateListener(WeatherInfo.OnInfoUpdateListener Listener) {
        onInfoUpdateListener = Listener;
    }
}
