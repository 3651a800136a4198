/*
 * The constructor reads every note from 0 to BalafonView.NB - 1 into memory once. playNote then
 * builds a fresh static AudioTrack from those bytes, tracks holds it until stopNote stops and
 * releases it, and isNotePlaying reads its play state. CURRENT_VOLUME is shared static state:
 * configureVolume loads it from preferences, volumeUp and volumeDown move it by one within 0 to
 * MAX_VOLUME, and each new track takes it as its gain.
 */
package com.selravo.balafon.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import com.selravo.balafon.views.BalafonView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays each key's note, read once from the asset "N.wav" (16-bit mono 44100 Hz PCM after a
 * 44-byte header), through an AudioTrack at the current volume level.
 */
@SuppressWarnings("deprecation")
public class AudioTrackSoundPlayer {
    public static final int SAMPLE_RATE = 44100;
    public static final int HEADER_SIZE = 44;
    public static final int MAX_VOLUME = 10;

    public static int CURRENT_VOLUME = MAX_VOLUME;

    /** Bytes of PCM data of each note's asset, after its header. */
    public static final Map<Integer, Integer> SOUND_LENGTHS = new HashMap<>();

    private Map<Integer, byte[]> sounds = new HashMap<>();
    private Map<Integer, AudioTrack> tracks = new HashMap<>();

    public AudioTrackSoundPlayer(Context context) {
        for (int note = 0; note < BalafonView.NB; note++) {
            try {
                // If opening or reading throws, the catch below skips the note, which then has no
                // entry in sounds or SOUND_LENGTHS, so playNote does nothing for it.
                InputStream is = context.getAssets().open(note + ".wav");
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                try {
                    is.skip(HEADER_SIZE);
                    byte[] buf = new byte[4096];
                    int count;
                    while ((count = is.read(buf)) != -1) {
                        pcm.write(buf, 0, count);
                    }
                } finally {
                    is.close();
                }

                sounds.put(note, pcm.toByteArray());
                SOUND_LENGTHS.put(note, pcm.size());
            } catch (IOException e) {
            }
        }
    }

    public void playNote(int note) {
        byte[] pcm = sounds.get(note);
        if (pcm != null) {
            // Stops and releases any track still held for this note, so pressing the key again
            // restarts the note from its start instead of leaving the old track behind.
            stopNote(note);

            // The buffer is exactly pcm.length bytes in MODE_STATIC: the whole note is written
            // once, then played from memory.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm.length,
                    AudioTrack.MODE_STATIC);
            track.write(pcm, 0, pcm.length);
            // Maps level 0..10 to gain 0.0..1.0, e.g. 8 gives 0.8; the float cast keeps integer
            // division from turning every level below 10 into 0.
            float level = (float) CURRENT_VOLUME / MAX_VOLUME;
            track.setStereoVolume(level, level);
            track.play();

            tracks.put(note, track);
        }
    }

    public boolean isNotePlaying(int note) {
        AudioTrack track = tracks.get(note);
        return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void stopNote(int note) {
        // remove both fetches and forgets the track, so a second stopNote for the same note finds
        // nothing and does nothing.
        AudioTrack track = tracks.remove(note);
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    /**
     * Makes the level saved under "current_volume" current, MAX_VOLUME when none is saved.
     */
    public static int configureVolume(Context context) {
        CURRENT_VOLUME = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("current_volume", MAX_VOLUME);
        return CURRENT_VOLUME;
    }

    public static int volumeDown() {
        // Clamped at 0 here and at MAX_VOLUME in volumeUp; the level after the step is returned,
        // e.g. twelve calls from 8 end at 0.
        if (CURRENT_VOLUME > 0) {
            CURRENT_VOLUME--;
        }
        return CURRENT_VOLUME;
    }

    public static int volumeUp() {
        if (CURRENT_VOLUME < MAX_VOLUME) {
            CURRENT_VOLUME++;
        }
        return CURRENT_VOLUME;
    }
}
