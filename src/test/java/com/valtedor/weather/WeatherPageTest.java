/*
 * Tests the weather display page and the classes behind it. It covers showing the saved place,
 * locating a first-start place by IP with a Beijing fallback, waiting for the network when
 * offline, and turning the page red on a failed first update. It also covers keeping good data
 * over a failed update, handling an image code with no picture, and parsing place files and
 * city-info replies. openPage leaves the page resumed after its layout so that a fetch follows,
 * and awaitCity waits for the city text.
 */
package com.valtedor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeatherPageTest extends AppTest {

    /**
     * Kept so that a test can pause the page and check that the update timer stops.
     */
    ActivityController<Weather_Diaplay_Activity> controller;

    /**
     * Opens the page, waits for its layout, then leaves and resumes it: a reply that the stand-in
     * gives before the first layout is dropped by the page, and resuming fetches again.
     */
    Weather_Diaplay_Activity openPage() {
        controller = Robolectric.buildActivity(Weather_Diaplay_Activity.class).setup();
        Weather_Diaplay_Activity page = controller.get();
        await(() -> page.weatherInfoView != null);
        controller.pause().resume();
        return page;
    }

    void awaitCity(Weather_Diaplay_Activity page, String city) {
        await(() -> city.contentEquals(page.weatherInfoView.CityView.getText()));
    }

    @Test
    public void showsTheSavedPlacesWeatherAndRefreshesOnlyWhileResumed() {
        place(2, 1, "101280601");
        Weather_Diaplay_Activity page = openPage();
        awaitCity(page, "深圳");
        assertEquals("15℃~23℃", page.weatherInfoView.TempView.getText().toString());
        assertEquals("阵雨", page.weatherInfoView.WeatherView.getText().toString());
        assertEquals(R.drawable.weatherinfo_img_3, shadowOf(page.weatherInfoView.ImgView.getDrawable()).getCreatedFromResId());
        // The page refreshes every 120000 ms, which is two minutes; pausing cancels the shared
        // timer and clears the field.
        assertEquals(120000, page.weatherInfo.Update_Period);
        assertNotNull(WeatherInfo.WeatherInfoUpdate_Timer);
        controller.pause();
        assertNull(WeatherInfo.WeatherInfoUpdate_Timer);
    }

    @Test
    public void firstStartLocatesThePlaceByIpAndSavesIt() throws Exception {
        Weather_Diaplay_Activity page = openPage();
        awaitCity(page, "闵行");
        // The city found by IP is saved as group 1, child 1 with its code and URL, separated by
        // CRLF.
        assertEquals("0\r\n1\r\n1\r\n101020200\r\n" + URL + "101020200.html", placeFile());
    }

    @Test
    public void firstStartFallsBackToBeijingWhenTheLookupFindsNoCity() throws Exception {
        // A citys table with no rows makes the lookup find no city, so the page must fall back to
        // 101010100 at group 0, child 0.
        File db = new File("/data/data/" + app.getPackageName() + "/database/" + WeatherBiz.WeatherDataBase_FileName);
        db.getParentFile().mkdirs();
        SQLiteDatabase empty = SQLiteDatabase.openOrCreateDatabase(db, null);
        empty.execSQL("CREATE TABLE citys (_id INTEGER, province_id INTEGER, city_num TEXT, name TEXT)");
        empty.close();
        Weather_Diaplay_Activity page = openPage();
        awaitCity(page, "北京");
        assertEquals("0\r\n0\r\n0\r\n101010100\r\n" + URL + "101010100.html", placeFile());
    }

    @Test
    public void offlineTheUpdateWaitsForTheNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network the page must not fetch within 10 rounds and must register a
        // CONNECTIVITY_ACTION receiver; restoring the network and broadcasting that action then
        // brings the weather.
        shadowOf(cm).setActiveNetworkInfo(null);
        place(2, 1, "101280601");
        Weather_Diaplay_Activity page = openPage();
        assertFalse(waitUntil(() -> page.weatherInfoView.CityView.getText().length() > 0, 10));
        assertTrue(waitsForTheNetwork());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitCity(page, "深圳");
    }

    @Test
    public void aFailedUpdateWithoutEarlierDataTurnsThePageRed() {
        // Neither the saved code nor the stored fallback code is known to the weather server.
        app.getSharedPreferences("settingSPF", 0).edit().putString("weather_city_code", "101999999").commit();
        place(0, 0, "101999999");
        Weather_Diaplay_Activity page = openPage();
        await(() -> page.screen.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) page.screen.getBackground()).getColor() == Color.RED);
    }

    @Test
    public void aFailedUpdateKeepsTheLastGoodDataAndALaterOneReplacesIt() {
        app.getSharedPreferences("settingSPF", 0).edit().putString("weather_city_code", "101999999").commit();
        // WeatherInfo is used here without a page; each Update must finish and deliver one result
        // before the next one starts.
        WeatherInfo weather = new WeatherInfo(app);
        List<String> results = new ArrayList<>();
        weather.setOnUpdatedListener(new WeatherInfo.OnInfoUpdateListener() {
            public void OnInfoPreUpdate() {}

            public void OnInfoUpdated(String data) {
                results.add(data);
            }
        });
        String[] codes = {"101280101", "101999999", "101280701"};
        for (int i = 0; i < codes.length; i++) {
            weather.Update(URL + codes[i] + ".html");
            int done = i + 1;
            await(() -> WeatherInfo.Information.IsUpdated && results.size() == done);
        }
        // The failed middle update delivers the same data as the first, and the third replaces it.
        assertEquals(results.get(0), results.get(1));
        assertEquals("珠海", weather.info.city);
    }

    @Test
    public void anImageCodeWithoutAPictureShowsTheRestWithoutOne() {
        place(2, 1, "101280601");
        Weather_Diaplay_Activity page = openPage();
        awaitCity(page, "深圳");
        // Changes img and temp in place and replays the listener; image code 77 has no drawable,
        // so the image is cleared while the temperature is still shown.
        page.weatherInfo.info.img = "77";
        page.weatherInfo.info.temp = "16℃~24℃";
        WeatherInfo.Information.onInfoUpdateListener.OnInfoUpdated("");
        await(() -> "16℃~24℃".contentEquals(page.weatherInfoView.TempView.getText()));
        assertNull(page.weatherInfoView.ImgView.getDrawable());
    }

    @Test
    public void theIpLookupGivesNullForAUrlItCannotParse() {
        // The space in the query makes the URL unparsable, and getResults must return null rather
        // than throw.
        assertNull(new tool.httpURL().getResults("http://int.dpool.sina.com.cn/iplookup/iplookup.php?ip=1 2", 1000));
    }

    @Test
    public void clickingThePanelOpensTheSettingsPage() {
        place(2, 1, "101280601");
        Weather_Diaplay_Activity page = openPage();
        page.weatherInfoView.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Weather_SetClime_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("中国 - 广东 - 深圳", openSettings().ClimeView.getText().toString());
    }

    @Test
    public void theUrlIsTheFifthCrlfSeparatedEntryOfThePlaceFile() {
        // The URL is read only when the place file has five CRLF-separated entries: at first, with
        // bare LF separators, or with four entries, it is null.
        assertNull(WeatherInfo.GetURL_WeatherInfo());
        Weather_SetClime_Activity.SetWeatherInfo("0\r\n1\r\n1\r\n101020200\r\nhttp://x/y.html");
        assertEquals("http://x/y.html", WeatherInfo.GetURL_WeatherInfo());
        Weather_SetClime_Activity.SetWeatherInfo("0\n1\n1\n101020200\nhttp://x/y.html");
        assertNull(WeatherInfo.GetURL_WeatherInfo());
        Weather_SetClime_Activity.SetWeatherInfo("0\r\n1\r\n1\r\n101020200");
        assertNull(WeatherInfo.GetURL_WeatherInfo());
    }

    @Test
    public void setInfoCityInfoReadsACityinfoReplyAndRefusesAnIncompleteOne() {
        WeatherInformation information = new WeatherInformation(app, null);
        // A full reply joins temp1 and temp2 with a tilde and keeps the digit of img1, so n3.gif
        // gives 3; a reply without weather and img1, an empty img1, HTML, empty text and null all
        // give false.
        assertTrue(information.SetInfo_CityInfo("{\"weatherinfo\":{\"city\":\"深圳\",\"cityid\":\"101280601\","
                + "\"temp1\":\"15℃\",\"temp2\":\"23℃\",\"weather\":\"阵雨\",\"img1\":\"n3.gif\"}}"));
        assertEquals("15℃~23℃", information.info.temp);
        assertEquals("3", information.info.img);
        assertFalse(information.SetInfo_CityInfo("{\"weatherinfo\":{\"city\":\"深圳\",\"cityid\":\"1\",\"temp1\":\"1\",\"temp2\":\"2\"}}"));
        assertFalse(information.SetInfo_CityInfo("{\"weatherinfo\":{\"city\":\"深圳\",\"cityid\":\"101280601\","
                + "\"temp1\":\"15℃\",\"temp2\":\"23℃\",\"weather\":\"阵雨\",\"img1\":\"\"}}"));
        assertFalse(information.SetInfo_CityInfo("<html></html>"));
        assertFalse(information.SetInfo_CityInfo(""));
        assertFalse(information.SetInfo_CityInfo(null));
    }
}
