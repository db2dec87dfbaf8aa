/*
 * Plays a sound from a URI string through one MediaPlayer shared in static fields. getInstance
 * creates the singleton and, on its first call only, builds the player with listeners that log
 * completion and reset the player on error. play stops and resets the player before loading the
 * new source. If loading fails, it falls back to the device's valid ringtone URI. Call getInstance
 * before play or stop, because the player stays null until then.
 */
package com.aldaza.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

public class AudioPlayer {

    private static AudioPlayer instance;
    private static MediaPlayer player;
    private static MediaPlayer.OnCompletionListener completionListener;
    private static MediaPlayer.OnErrorListener errorListener;

    private AudioPlayer() {
    }

    public static final synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
            // This sits inside the null check, so the player and its listeners are built once per
            // process and then reused by every play.
            initPlayer();
        }
        return instance;
    }

    private static void initPlayer() {
        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("audioplayer", "MediaPlayer onCompletion");
            }
        };
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                Log.d("audioplayer", "MediaPlayer mp arg1=" + arg1 + "; arg2=" + arg2);
                // Returning false from onError makes MediaPlayer call the completion listener as
                // well. The shared player is reset, not released, so the next play can use it.
                mp.reset();
                return false;
            }
        };
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
    }

    public void play(Context context, String voiceURI, int streamType, boolean looping) {
        if (voiceURI == null)
            return;
        try {
            try {
                // stop can throw when the player is not in a started or prepared state, as on the
                // first play. The exception is only logged so that the reset below still runs.
                player.stop();
            } catch (Exception ex) {
                Log.e("audioplayer", "stop " + ex.toString());
            }
            Uri u = Uri.parse(voiceURI);
            // reset returns the player to the idle state, which setDataSource requires, whatever
            // state the stop above left it in.
            player.reset();
            player.setAudioStreamType(streamType);
            player.setDataSource(context, u);
            player.prepare();
            player.setLooping(looping);
            player.start();
        } catch (Exception ex) {
            // fall back to the default ringtone
            Log.e("audioplayer", ex.toString());
            // Any exception from the parse, data source, prepare or start steps above lands here.
            // The same player is then reset and reused for the ringtone.
            Uri ringUri = RingtoneManager.getValidRingtoneUri(context);
            player.reset();
            player.setAudioStreamType(streamType);
            try {
                player.setDataSource(context, ringUri);
                player.prepare();
            } catch (Exception e) {
                // Nothing playable: the player is left unstarted.
                e.printStackTrace();
                return;
            }
            player.setLooping(looping);
            player.start();
        }
    }

    public void stop() {
        // Only a playing player is stopped, so calling stop before any sound or after completion
        // does nothing.
        if (player.isPlaying()) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }
}
