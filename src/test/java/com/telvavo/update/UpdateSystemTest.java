/*
 * Exercises the update check against the configured update server. On the settings page, release
 * 1.1 of this app is offered, and its download must land as the .apk and reach the installer. No
 * dialog may appear when the installed version is current or the server does not know the package.
 */
package com.telvavo.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import com.valtedor.weather.AppTest;
import com.valtedor.weather.R;
import com.valtedor.weather.Weather_SetClime_Activity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UpdateSystemTest extends AppTest {

    /** An app that the update server does not know. */
    public static class UnknownApp extends Activity {
        @Override
        public String getPackageName() {
            // Overriding getPackageName makes UpdateSystem query the server for this name.
            return "com.example.unknown";
        }
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        Weather_SetClime_Activity page = openSettings();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("天气  V1.1", ((TextView) dialog.findViewById(R.id.fileNameTextView)).getText().toString());
        dialog.findViewById(R.id.DownloadImageButtonStart).performClick();
        Intent[] install = new Intent[1];
        // The install intent appears only after the download thread posts MSG_COMPLETE, so the
        // test polls until the activity has started one.
        await(() -> (install[0] = shadowOf(page).getNextStartedActivity()) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "com.valtedor.weather.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        // The saved .apk must equal the served file byte for byte, and the temporary .tmp name
        // must be gone after the rename.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/files/weather-1.1.apk")), Files.readAllBytes(apk.toPath()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.valtedor.weather.tmp").exists());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progressTextView)).getText().toString());
    }

    @Test
    public void noDialogWithoutANewerReleaseOrOnAServerError() {
        // With the installed version code at 2, the settings page's own check must not open a
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(Weather_SetClime_Activity.class).setup();
        new UpdateSystem(Robolectric.setupActivity(UnknownApp.class)).onResume();
        // A condition that never holds runs all 30 rounds, giving both lookups time to answer
        // before the assertion.
        waitUntil(() -> false, 30);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
