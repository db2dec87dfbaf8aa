/*
 * Tests two helpers used by the call screen on a bare Activity. LoadingDialog shows a tip text for
 * a number of seconds, and a newer dialog replaces the one shown. The AudioPlayer singleton plays
 * a ringtone URI, falls back to a ringtone from the media store when that URI cannot be played,
 * recovers from a reported playback error, and stops. The dialog tests wait in real time through
 * waitMillis. The player tests register playable media with ShadowMediaPlayer and read
 * AudioPlayer's private static player and errorListener by reflection.
 */
package com.aldaza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.aldaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallScreenUiTest {

    /**
     * One set-up Activity per test serves as the context for dialogs and media data sources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String tips(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogTips)).getText().toString();
    }

    // The wait runs on a real background thread; its end is delivered on the main looper.
    private static void waitMillis(long millis) throws InterruptedException {
        // Sleeps in 20 ms steps and idles the main looper after each one, so a posted dismissal
        // runs within about 20 ms of becoming due.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Job 19: a loading dialog shows its text for its seconds.
    @Test
    public void theDialogShowsItsTextForItsSeconds() throws InterruptedException {
        // Shown for 1 s: still up at 600 ms and gone by 2000 ms in total, which leaves room for
        // timing slack.
        LoadingDialog.show(activity, R.string.snapimage_success, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.snapimage_success), tips(dialog));

        waitMillis(600);
        assertTrue(dialog.isShowing());
        waitMillis(1400);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewerDialogReplacesTheShownOne() throws InterruptedException {
        // Showing the second dialog must dismiss the first at once; after 2300 ms the second's
        // single second has long passed.
        LoadingDialog.show(activity, "first", 1);
        Dialog first = ShadowDialog.getLatestDialog();
        LoadingDialog.show(activity, "second", 1);
        Dialog second = ShadowDialog.getLatestDialog();

        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("second", tips(second));
        waitMillis(2300);
        assertFalse(second.isShowing());
    }

    /** The media store's internal audio, holding one ringtone. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row holding whatever columns were asked for: _id gets 1,
            // a column name in double quotes gives its text unquoted, and every other column gets
            // "Ring". For example, the projection {_id, "\"x\"", title} yields {1, x, Ring}.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = column.equals("_id") ? 1L
                        : column.startsWith("\"") ? column.substring(1, column.length() - 1) : "Ring";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thePlayerPlaysFallsBackToTheDefaultRingtoneAndStops() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        Uri ringtone = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
        Uri chosen = Settings.System.DEFAULT_RINGTONE_URI;
        // The internal ringtone and the default ringtone URI each get a playable 1000 ms entry;
        // any other URI, such as the one ending in 404 below, has none.
        for (Uri uri : new Uri[] {ringtone, chosen}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }

        AudioPlayer audio = AudioPlayer.getInstance();
        // The static player is read once; the checks below show AudioPlayer reuses this same
        // MediaPlayer for every play.
        MediaPlayer player = ReflectionHelpers.getStaticField(AudioPlayer.class, "player");
        audio.play(activity, chosen.toString(), AudioManager.STREAM_RING, true);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(activity, chosen), shadowOf(player).getDataSource());

        // An external audio URI with no media entry cannot be played, so the player switches to
        // internal ringtone 1 from the provider and does not loop.
        audio.play(activity, "content://media/external/audio/media/404", AudioManager.STREAM_RING, false);
        assertTrue(player.isPlaying());
        assertFalse(player.isLooping());
        assertEquals(DataSource.toDataSource(activity, ringtone), shadowOf(player).getDataSource());

        audio.stop();
        assertFalse(player.isPlaying());
        // stop ends playback but keeps the same singleton.
        assertSame(audio, AudioPlayer.getInstance());
    }

    @Test
    public void aPlaybackErrorLeavesThePlayerForTheNextPlayAndNoRingtoneStartsNothing() {
        Uri chosen = Settings.System.DEFAULT_RINGTONE_URI;
        // Only the default ringtone is playable here, and no provider is registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayer audio = AudioPlayer.getInstance();
        MediaPlayer player = ReflectionHelpers.getStaticField(AudioPlayer.class, "player");
        MediaPlayer.OnErrorListener onError = ReflectionHelpers.getStaticField(AudioPlayer.class, "errorListener");
        audio.play(activity, chosen.toString(), AudioManager.STREAM_RING, true);

        // A playback error as MediaPlayer reports it; then the player keeps to Android's states.
        onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // EMULATE makes the shadow enforce MediaPlayer's state rules, so playing again after the
        // error only works if AudioPlayer brings the player out of its error state first; SILENT
        // is restored afterwards.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        audio.play(activity, chosen.toString(), AudioManager.STREAM_RING, true);
        assertTrue(player.isPlaying());
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);

        // No media store here, so there is no valid ringtone to fall back to.
        audio.play(activity, "content://media/external/audio/media/404", AudioManager.STREAM_RING, false);
        // With no fallback found, the player must end up not playing.
        assertFalse(player.isPlaying());
    }
}
