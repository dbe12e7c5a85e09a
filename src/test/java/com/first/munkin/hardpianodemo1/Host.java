package com.first.munkin.hardpianodemo1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/** The part Android itself plays for the app: decoding its sounds and binding its music service. */
final class Host {
    private Host() {
    }

    /** Gives MediaPlayer each raw sound's length, then creates MusicServer and binds it. */
    static MusicServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every raw sound gets media info, since ShadowMediaPlayer only plays sources it has been
        // told about.
        for (Field raw : R.raw.class.getFields()) {
            int id = raw.getInt(null);
            // The key is the android.resource URI that MediaPlayer.create uses for a raw id, with
            // the numeric id as the path.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(wavMillis(app.getResources(), id), 0));
        }
        Intent intent = new Intent(app, MusicServer.class);
        MusicServer server = Robolectric.buildService(MusicServer.class, intent).create().get();
        // Binding to MusicServer then hands back this server's binder, so every screen reaches the
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicServer.class), server.onBind(intent));
        return server;
    }

    /** The length of a PCM wave file, from its byte rate and the size of its data chunk. */
    private static int wavMillis(Resources resources, int id) throws IOException {
        try (InputStream in = resources.openRawResource(id)) {
            // A 44-byte header holds the byte rate at offset 28 and the data size at offset 40.
            // Any extra chunk before the data would shift them.
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            // 88200 data bytes at 44100 bytes per second give 2000 ms. A zero byte rate throws
            // ArithmeticException.
            return (int) (le(header, 40) * 1000L / le(header, 28));
        }
    }

    private static long le(byte[] b, int at) {
        // Reads unsigned 32-bit little-endian. The top byte is widened to long, so values of 2^31
        // or more stay positive. For example, 44 AC 00 00 hex is 44100.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (long) (b[at + 3] & 0xFF) << 24;
    }
}
