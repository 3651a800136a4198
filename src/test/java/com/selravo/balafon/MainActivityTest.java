/*
 * Launches MainActivity afresh before each test and drives it as a user would: touches sent to key
 * centres, menu clicks through the activity shadow, and the save dialog's field and buttons.
 * Private fields (the view's balafons and soundPlayer, the player's tracks, the list's player) are
 * read by reflection to see key and note state. Saved files are checked byte by byte against a
 * header built here and PCM cut from the same assets the player loads, and each file's path is
 * read back from the "Saved to" toast.
 */
package com.selravo.balafon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selravo.balafon.activities.ListFilesActivity;
import com.selravo.balafon.activities.MainActivity;
import com.selravo.balafon.audio.AudioTrackSoundPlayer;
import com.selravo.balafon.model.Balafon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The jobs of the main screen: open, touch a key, volume, record, list the recordings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private View balafonView;

    @Before
    public void open() {
        activity = Screens.launch();
        // The key view whose private fields keys() and the player lookups read.
        balafonView = activity.findViewById(R.id.balafon);
    }

    @Test
    public void opensWithTenKeysAndTheVolumeInTheTitle() {
        assertEquals("Volume: 10", Screens.title(activity));
        assertEquals(10, keys().size());
        Menu menu = Screens.menu(activity);
        assertTrue(menu.findItem(R.id.start_record).isVisible());
        // Before recording, only the start item of the pair is visible.
        assertFalse(menu.findItem(R.id.end_record).isVisible());
    }

    @Test
    public void touchingAKeyPressesAndPlaysItAndLiftingStopsIt() {
        // The view's own player, so isNotePlaying sees the tracks that its touches started.
        AudioTrackSoundPlayer player = ReflectionHelpers.getField(balafonView, "soundPlayer");
        touch(3, MotionEvent.ACTION_DOWN);
        assertTrue(keys().get(3).down);
        // Only the touched key sounds; the neighbouring note 4 stays silent.
        assertTrue(player.isNotePlaying(3));
        assertFalse(player.isNotePlaying(4));

        touch(3, MotionEvent.ACTION_UP);
        assertFalse(player.isNotePlaying(3));
        assertFalse(keys().get(3).down);
    }

    @Test
    public void liftingOneOfTwoFingersStopsOnlyItsKey() {
        AudioTrackSoundPlayer player = ReflectionHelpers.getField(balafonView, "soundPlayer");
        touch(3, MotionEvent.ACTION_DOWN);
        // The second finger lands on key 6 while the first still holds key 3; the helper puts
        // pointer index 1 into the action.
        touch(3, 6, MotionEvent.ACTION_POINTER_DOWN);
        assertTrue(player.isNotePlaying(3));
        assertTrue(player.isNotePlaying(6));

        // Lifting pointer 1 stops its note 6 alone; note 3, held by pointer 0, keeps playing.
        touch(3, 6, MotionEvent.ACTION_POINTER_UP);
        assertFalse(player.isNotePlaying(6));
        assertTrue(player.isNotePlaying(3));
    }

    @Test
    public void volumeStaysWithinItsRangeAndIsKeptForTheNextStart() {
        // The volume starts at 10, the maximum, so volume up leaves it at 10.
        shadowOf(activity).clickMenuItem(R.id.volume_up);
        assertEquals("Volume: 10", Screens.title(activity));
        shadowOf(activity).clickMenuItem(R.id.volume_down);
        shadowOf(activity).clickMenuItem(R.id.volume_down);
        assertEquals("Volume: 8", Screens.title(activity));
        touch(0, MotionEvent.ACTION_DOWN);
        Map<Integer, AudioTrack> tracks = ReflectionHelpers.getField(
                ReflectionHelpers.getField(balafonView, "soundPlayer"), "tracks");
        // The new track's gain is CURRENT_VOLUME / MAX_VOLUME = 8 / 10 = 0.8, read from the
        // track's mLeftVolume field.
        assertEquals(0.8f, (float) ReflectionHelpers.getField(tracks.get(0), "mLeftVolume"), 0.001f);
        // A fresh launch still shows the lowered level 8.
        assertEquals("Volume: 8", Screens.title(Screens.launch()));

        // Twelve steps down from 8 would go below zero; volumeDown stops at 0.
        for (int i = 0; i < 12; i++) {
            AudioTrackSoundPlayer.volumeDown();
        }
        assertEquals(0, AudioTrackSoundPlayer.CURRENT_VOLUME);
    }

    @Test
    public void recordingSavesTheNotesPlayedAsAWaveFile() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.start_record);
        // Runs what the menu click posted before the title and the menu are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Volume: 10 - Recording", Screens.title(activity));
        assertTrue(Screens.menu(activity).findItem(R.id.end_record).isVisible());
        assertFalse(Screens.menu(activity).findItem(R.id.start_record).isVisible());

        play(2);
        play(5);
        // save ends the recording through the dialog and returns the path that the toast names.
        File tune = save("tune");

        assertEquals("Volume: 10", Screens.title(activity));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "balafon/tune.wav"), tune);
        assertEquals("Saved to " + tune.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // 44-byte little-endian header for 16-bit mono 44100 Hz PCM, then notes 2 and 5 as the assets hold them
        byte[] pcm2 = pcm(2);
        byte[] pcm5 = pcm(5);
        int size = pcm2.length + pcm5.length;
        // Byte rate 88200 = 44100 * 2 and block align 2 follow from mono 16-bit; the RIFF size is
        // 36 + size, and the two notes follow in the order played.
        ByteBuffer expected = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size)
                .put(pcm2).put(pcm5);
        assertArrayEquals(expected.array(), Files.readAllBytes(tune.toPath()));
    }

    @Test
    public void takenNamesGetANumberAndEmptyNamesOrCancelSaveNothing() throws Exception {
        record(1);
        assertEquals("tune.wav", save("tune").getName());
        record(1);
        // Giving "tune.wav" adds no second extension, and since tune.wav is taken the name gets
        // -1.
        assertEquals("tune-1.wav", save("tune.wav").getName());
        record(1);
        // The spaces around " tune " are trimmed, and the next free number is 2.
        assertEquals("tune-2.wav", save(" tune ").getName());

        record(4);
        // With the name field left empty, Save shows an error toast and writes nothing: the folder
        // still holds just the three files.
        AlertDialog prompt = endRecord();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Enter a file name", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new File(Environment.getExternalStorageDirectory(), "balafon").list().length);

        record(7);
        // The cancelled recording leaves nothing behind: the next file holds key 6's PCM alone,
        // without key 4 from the unnamed attempt or key 7.
        endRecord().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        record(6);
        File tune = save("only6");
        assertEquals(44 + pcm(6).length, tune.length());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheNotes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "balafon");
        folder.getParentFile().mkdirs();
        // A plain file where the balafon folder should be makes the save fail.
        assertTrue(folder.createNewFile());
        record(2);
        save("tune");
        assertFalse(ShadowToast.getTextOfLatestToast().toString().startsWith("Saved to"));

        assertTrue(folder.delete());
        record(5);
        // Once the blocking file is gone, the next save holds key 2 from the failed attempt
        // followed by key 5, so a failed save keeps the recorded notes.
        assertEquals(44 + pcm(2).length + pcm(5).length, save("tune").length());
    }

    @Test
    public void theRecordingsListShowsTheSavedFilesAndPlaysOne() {
        record(0);
        save("first");
        record(9);
        File second = save("second");

        shadowOf(activity).clickMenuItem(R.id.list_records);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The menu item only starts an intent; the list activity is then built from that intent
        // here.
        assertEquals(ListFilesActivity.class.getName(), intent.getComponent().getClassName());
        ListFilesActivity list = Robolectric.buildActivity(ListFilesActivity.class, intent).setup().get();
        ListView listView = list.getListView();
        assertEquals(2, listView.getAdapter().getCount());
        // Names come sorted, so first.wav is at position 0.
        assertEquals("first.wav", listView.getAdapter().getItem(0));
        assertEquals("second.wav", listView.getAdapter().getItem(1));

        DataSource source = DataSource.toDataSource(second.getAbsolutePath());
        // ShadowMediaPlayer prepares a data source only if it has media info for it: here a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Position 1 is second.wav, which the activity finds at files[1].
        listView.performItemClick(null, 1, 1);
        android.media.MediaPlayer player = ReflectionHelpers.getField(list, "player");
        assertTrue(player.isPlaying());
        assertEquals(source, shadowOf(player).getDataSource());
    }

    @Test
    public void theRecordingsListIsEmptyWithoutAFolder() {
        ListFilesActivity list = Robolectric.buildActivity(ListFilesActivity.class).setup().get();
        // No recording was saved in this test, so the balafon folder is absent and the list is
        // empty.
        assertEquals(0, list.getListView().getAdapter().getCount());
    }

    private List<Balafon> keys() {
        return ReflectionHelpers.getField(balafonView, "balafons");
    }

    private void touch(int key, int action) {
        Balafon b = keys().get(key);
        // A single-pointer event at the key's centre, with both times 0 and no meta state.
        balafonView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, b.rect.centerX(), b.rect.centerY(), 0));
    }

    /** A second finger, on key {@code second}, goes down or up while the first holds key {@code first}. */
    private void touch(int first, int second, int action) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            RectF rect = keys().get(i == 0 ? first : second).rect;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = rect.centerX();
            coords[i].y = rect.centerY();
        }
        // The pointer-index bits mark pointer 1, the second finger, as the one going down or up;
        // the ids are 0 and 1, meta state 0, x and y precision 1, and device, edge flags, source
        // and flags 0.
        balafonView.dispatchTouchEvent(MotionEvent.obtain(0, 0,
                action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    private void play(int key) {
        touch(key, MotionEvent.ACTION_DOWN);
        touch(key, MotionEvent.ACTION_UP);
    }

    private void record(int key) {
        // Each call starts a fresh recording, then presses and lifts one key.
        shadowOf(activity).clickMenuItem(R.id.start_record);
        play(key);
    }

    private AlertDialog endRecord() {
        shadowOf(activity).clickMenuItem(R.id.end_record);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ends the recording and saves it under the given name; returns the newest file. */
    private File save(String name) {
        AlertDialog prompt = endRecord();
        ((EditText) prompt.findViewById(R.id.input)).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The file path is read back from the success toast's text.
        String path = ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", "");
        return new File(path);
    }

    private byte[] pcm(int note) throws Exception {
        byte[] asset = activity.getAssets().open(note + ".wav").readAllBytes();
        // Drops the 44-byte header as the player does, leaving the bytes a recording of this note
        // should hold.
        byte[] data = new byte[asset.length - 44];
        System.arraycopy(asset, 44, data, 0, data.length);
        return data;
    }
}
