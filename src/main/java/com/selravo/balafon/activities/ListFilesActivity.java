/*
 * Shows the .wav files of the external-storage folder named by MainActivity.BALAFON_DIR as a list
 * of names sorted by path, and plays the one tapped. onCreate fills files and the adapter's names
 * in the same order, so a list position is also an index into files. player holds the MediaPlayer
 * for the latest tap; it is released before the next one is made and when the screen stops.
 */
package com.selravo.balafon.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the recordings (the .wav files of the balafon folder) by name; tapping one plays it.
 */
public class ListFilesActivity extends SherlockListActivity {

    /**
     * Same order as the names shown, so onListItemClick reads files[position] directly.
     */
    private File[] files;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File sdDir = new File(Environment.getExternalStorageDirectory(), MainActivity.BALAFON_DIR);
        files = sdDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(MainActivity.WAVE);
            }
        });
        // No folder yet means no recordings.
        if (files == null) {
            files = new File[0];
        }
        // File compares by path, and all the files share one folder, so this sorts by name, e.g.
        // first.wav before second.wav.
        Arrays.sort(files);

        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Releases the previous recording's player so a new tap replaces playback instead of
        // overlapping it.
        stopPlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(files[position].getAbsolutePath());
            // prepare works synchronously, so start can follow at once; if setDataSource or
            // prepare throws, the new player stays unstarted until the next tap or onStop releases
            // it.
            player.prepare();
            player.start();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen releases any playing recording.
        stopPlayer();
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
