/*
 * Tests the place-choosing settings page: restoring and highlighting the saved place, falling back
 * when the place file is absent or unreadable, and the agreement of the city list with the city
 * database. It also covers saving a picked city and passing it to the weather service, showing
 * what the service broadcasts, and closing the page. Each test writes the place file or starts the
 * service before openSettings, which waits for layout and the update dialog.
 */
package com.valtedor.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.junit.Test;

public class SettingsPageTest extends AppTest {

    static String temp(Weather_SetClime_Activity page) {
        return page.weatherInfoView.TempView.getText().toString();
    }

    boolean hasWeatherReceiver() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof Weather_SetClime_Activity.WeatherReceiver);
    }

    @Test
    public void restoresAndHighlightsTheSavedPlace() {
        // Group 2, child 1 is saved; the page must expand only that group and give that child's
        // row the highlight colour.
        place(2, 1, "101280601");
        Weather_SetClime_Activity page = openSettings();
        assertEquals("设置(天气)地区", page.TitleView.getText().toString());
        assertEquals("中国 - 广东 - 深圳", page.ClimeView.getText().toString());
        ExpandableListView list = page.ClimesListView;
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(1));
        TextView chosen = (TextView) ((ViewGroup) list.getExpandableListAdapter().getChildView(2, 1, false, null, list)).getChildAt(0);
        assertEquals("深圳", chosen.getText().toString());
        assertEquals(0xff4682b4, ((ColorDrawable) chosen.getBackground()).getColor());
    }

    @Test
    public void withoutASavedPlaceTheRunningServersCityIsChosen() throws Exception {
        WeatherService server = startServer();
        server.WeatherInfo_Update(URL + "101010300.html");
        // Waits until the service holds the fetched city, since the page reads it when it opens
        // without a place file.
        await(() -> "101010300".equals(WeatherServer.weatherInfo.info.cityid));
        assertEquals("中国 - 北京 - 朝阳", openSettings().ClimeView.getText().toString());
    }

    @Test
    public void aPlaceOutOfTheListOrUnreadableFallsBackToTheFirstEntry() {
        // Each case pairs a place file with the place shown: group 7 and child 7 are out of range,
        // a non-numeric group is unreadable, and a four-digit code is too short; only the second
        // case keeps a usable group, so that group's first city is shown.
        String[][] cases = {
            {"0\r\n7\r\n0\r\n101020200\r\nx", "中国 - 北京 - 北京"},
            {"0\r\n1\r\n7\r\n101020200\r\nx", "中国 - 上海 - 上海"},
            {"0\r\none\r\n1\r\n101020200\r\nx", "中国 - 北京 - 北京"},
            {"0\r\n1\r\n1\r\n1010\r\nx", "中国 - 北京 - 北京"},
        };
        for (String[] c : cases) {
            Weather_SetClime_Activity.SetWeatherInfo(c[0]);
            // c[0] is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], openSettings().ClimeView.getText().toString());
        }
    }

    @Test
    public void theCityListItsCodesAndTheCityDatabaseAgree() throws Exception {
        Weather_SetClime_Activity page = openSettings();
        // GetClimeCode is private, so it is called through reflection with a data file name, a
        // group and a child.
        Method code = Weather_SetClime_Activity.class.getDeclaredMethod("GetClimeCode", String.class, int.class, int.class);
        code.setAccessible(true);
        int cities = 0;
        for (int g = 0; g < page.ClimesList.size(); g++) {
            // Each entry needs a nine-digit code that the database maps back to {0, group, child};
            // there are nine cities, and group 3 or an unknown code gives null.
            for (int c = 0; c < page.ClimesList.get(g).Item.size(); c++, cities++) {
                String cityCode = (String) code.invoke(page, "China.txt", g, c);
                assertEquals(9, cityCode.length());
                assertArrayEquals(new int[] {0, g, c}, WeatherBiz.GetClimesListP(app, cityCode));
            }
        }
        assertEquals(9, cities);
        assertNull(code.invoke(page, "China.txt", 3, 0));
        assertNull(WeatherBiz.GetClimesListP(app, "101999999"));
    }

    @Test
    public void pickingACitySavesItAndUpdatesTheServer() throws Exception {
        place(1, 1, "101020200");
        WeatherService server = startServer();
        server.WeatherInfo_SetUpdate(0, 60000, 0);
        Weather_SetClime_Activity page = openSettings();
        // Waits for the first update of the saved city, so a later cityid change can only come
        // from the pick.
        await(() -> WeatherInfo.Information.IsUpdated && "101020200".equals(WeatherServer.weatherInfo.info.cityid));
        ExpandableListView list = page.ClimesListView;
        // A group click opens it and collapses the one that was open; the child click at (2, 2)
        // writes the place file and sends the new URL to the service.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 2);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(1));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 2);
        assertEquals("0\r\n2\r\n2\r\n101280701\r\n" + URL + "101280701.html", placeFile());
        assertEquals("中国 - 广东 - 珠海", page.ClimeView.getText().toString());
        await(() -> "101280701".equals(WeatherServer.weatherInfo.info.cityid));
    }

    @Test
    public void thePanelShowsWhatTheServerBroadcasts() throws Exception {
        place(1, 0, "101020100");
        WeatherService server = startServer();
        await(() -> WeatherServer.WeatherInfo_Data != null);
        Weather_SetClime_Activity page = openSettings();
        server.WeatherInfo_Update(URL + "101280601.html");
        // Runs the main looper without pausing until the service's broadcast has started a
        // service, then runs it once, so the panel shows the updating text before the reply
        // arrives.
        spin(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(runNextStartedService());
        assertEquals("更新中...", temp(page));
        await(() -> "15℃~23℃".equals(temp(page)));
        assertEquals("深圳", page.weatherInfoView.CityView.getText().toString());
        // A broadcast carrying cut-off JSON must make the panel show the failure text.
        app.sendBroadcast(new Intent("com.valtedor.weather_client.WEATHER_INFO")
                .putExtra("WeatherInfo_Update_State", "Infomation_Updated").putExtra("WeatherInfomation", "{\"weatherinfo\":"));
        await(() -> "更新失败！".equals(temp(page)));
    }

    @Test
    public void exitAndBackCloseThePageAndUnregisterItsReceiver() {
        Weather_SetClime_Activity page = openSettings();
        assertTrue(hasWeatherReceiver());
        page.ExitButton.performClick();
        assertTrue(page.isFinishing());
        assertFalse(hasWeatherReceiver());

        page = openSettings();
        assertTrue(hasWeatherReceiver());
        // onKeyDown must consume BACK, finish the page and unregister its receiver, just as the
        // exit button does.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.isFinishing());
        assertFalse(hasWeatherReceiver());
    }
}
