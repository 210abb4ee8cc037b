/*
 * Tests SetRingtoneService through its Intent API. Each test listens for the service's
 * RINGTONE_SET and ERROR broadcasts, then builds the service and runs onHandleIntent directly with
 * an item and the alarm type. After idling the main looper, it checks which broadcast arrived and
 * the system's default alarm URI. A readable asset is copied to the public Alarms directory and
 * registered, while a missing asset leaves the default unset.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The prefix shared by the service's action and extra names.
     */
    static final String RINGTONE = "com.meldatec.hidayah.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void listen() throws Exception {
        // A new broadcast manager for each test, so that only this test's broadcasts are recorded.
        AudioCacheServiceTest.newBroadcastManager();
        AudioServiceTest.listen(app, heard, RINGTONE + "RINGTONE_SET", RINGTONE + "ERROR");
    }

    private void setAlarm(AudioItem item) {
        Intent intent = new Intent(app, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", item)
                .putExtra(RINGTONE + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        // The service is created, and then its handler is called on the test thread, so the work
        // finishes before the assertions.
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assetTrackBecomesTheAlarmSound() {
        setAlarm(new AudioItem("audio/track2.wav", "Noon reminder", "", "audio"));
        assertEquals("[RINGTONE_SET]", heard.toString());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        assertNotNull(alarm);
        // The new default alarm points into the media store, not at the asset.
        assertTrue(alarm.toString().startsWith("content://media/"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "track2.wav");
        // The file copied into the public Alarms directory keeps the track's file name and must be
        // 8044 bytes long.
        assertEquals(8044, copy.length());
    }

    @Test
    public void unreadableTrackChangesNothing() {
        setAlarm(new AudioItem("audio/missing.wav", "Missing", "", "audio"));
        assertEquals("[ERROR]", heard.toString());
        // After an ERROR broadcast, no default alarm has been written.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
