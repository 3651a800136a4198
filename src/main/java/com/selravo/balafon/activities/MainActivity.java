/*
 * Hosts the balafon view and records what is played. While recording is on, playNote appends each
 * note id to a list. Ending the recording opens a name prompt. Saving then writes a WAV file under
 * the balafon directory of external storage: one new header, followed by each note's asset audio
 * with the asset's own header removed. The volume menu items change the player volume, store it in
 * preferences and show it in the action bar title, and menu choices send analytics events.
 */
package com.selravo.balafon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.selravo.apprate.AppRate;
import com.selravo.balafon.R;
import com.selravo.balafon.audio.AudioTrackSoundPlayer;
import com.selravo.balafon.audio.WaveHeader;
import com.selravo.balafon.utils.Util;
import com.selravo.balafon.utils.UtilInfos;
import com.selravo.balafon.utils.UtilTracking;
import com.selravo.balafon.views.BalafonView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends SherlockActivity {

	/**
	 * Subdirectory of external storage where names are checked and recordings written;
	 * checkIfExists and saveSound both create it with mkdirs before use.
	 */
	public static final String BALAFON_DIR = "balafon";
    /**
     * Suffix added to typed names and used for asset names in writeNote, so note 3 is read from
     * the asset "3.wav".
     */
    public static final String WAVE = ".wav";
	
	private BalafonView balafonView;
    /**
     * Note ids in play order; filled only while recording, cleared after a successful save or on
     * Cancel, and kept when writing throws.
     */
    private ArrayList<Integer> notes = new ArrayList<Integer>();

    /**
     * Decides which one of start_record and end_record is visible in onPrepareOptionsMenu.
     */
    private boolean isRecording = false;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate and setContentView so the layout below is inflated with this
    	// theme.
    	setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        balafonView = (BalafonView) findViewById(R.id.balafon);
        balafonView.setActivity(this);
        
        // Rating prompt with no minimum days, shown from the third launch and not after a crash.
        new AppRate(this)
        .setMinDaysUntilPrompt(0)
        .setMinLaunchesUntilPrompt(3)
        .setShowIfAppHasCrashed(false)
        .setTitle(getString(R.string.rate_title))
        .setMsg(getString(R.string.rate_msg))
        .setNo(getString(R.string.rate_no))
		.setLater(getString(R.string.rate_later))
		.setYes(getString(R.string.rate_yes))
        .init();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, so the title always shows the volume returned by configureVolume.
    	int volume = AudioTrackSoundPlayer.configureVolume(this);
    	updateVolume(volume);
    	
    	EasyTracker.getInstance().setContext(this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main, menu);
		return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.start_record).setVisible(!isRecording);
		menu.findItem(R.id.end_record).setVisible(isRecording);

		return super.onPrepareOptionsMenu(menu);
	}
    
    private void updateVolume(int volume) {
    	// If volume_title were "Volume #volume#" and the volume 7, the title becomes "Volume 7".
    	getSupportActionBar().setTitle(getString(R.string.volume_title).replace("#volume#", volume + ""));
    }
    
	private void startRecord() {
		isRecording = true;
		ActionBar aBar = getSupportActionBar();
		// Appends to whatever title is showing; endRecord rebuilds the plain title from
		// CURRENT_VOLUME instead of stripping this suffix.
		aBar.setTitle(aBar.getTitle() + " - " + getString(R.string.recording));
		// Makes the menu be prepared again, so onPrepareOptionsMenu swaps the start and end items.
		supportInvalidateOptionsMenu();
	}
	
	private void endRecord() {
		isRecording = false;
		updateVolume(AudioTrackSoundPlayer.CURRENT_VOLUME);
		supportInvalidateOptionsMenu();
		
		// The flag is already false here, so notes played while the dialog is open are not added
		// to the recording.
		chooseFilename();
	}
	
	/**
	 * Returns false for a null or blank name without touching storage; otherwise it creates the
	 * directory as a side effect.
	 */
	private boolean checkIfExists(String filename) {
		boolean exist = false;
		if (filename != null && !"".equals(filename.trim())) {
			File sdDir = new File(Environment.getExternalStorageDirectory(), BALAFON_DIR);
			sdDir.mkdirs();

	    	File f = new File(sdDir, filename);
	    	exist = f.exists();
		}
		return exist;
	}
    
    private void saveRecord(String filename) {
    	if (filename != null && !"".equals(filename.trim())) {
    		filename = filename.trim();
    		
    		// The check is case-sensitive: "song" becomes "song.wav", while "song.WAV" becomes
    		// "song.WAV.wav".
    		if (!filename.endsWith(WAVE)) {
    			filename += WAVE;
    		}
    		// If the name is taken, the name before ".wav" gets a suffix, so an existing
    		// "song.wav" leads to "song-1.wav".
    		String base = filename.substring(0, filename.length() - WAVE.length());
    		String tmp = filename;
    		int i = 1;
    		// i is used and then incremented: if song.wav and song-1.wav both exist, the loop ends
    		// on song-2.wav.
    		while (checkIfExists(tmp)) {
    			tmp = base + "-" + i++ + WAVE;
    		}
    		filename = tmp;
        	
        	saveSound(filename);
    	}
    }

    private void saveSound(String filename) {
        // The size written into the header is the sum of SOUND_LENGTHS over the notes; a note
        // missing from the map adds nothing to it.
        int size = 0;
        for (Integer note : notes) {
        	Integer tmp = AudioTrackSoundPlayer.SOUND_LENGTHS.get(note);
        	if (tmp != null) {
        		size += tmp.intValue();
        	}
        }
        
        // The header goes out before any audio, so its length is fixed from the map here and not
        // from the bytes writeNote actually copies.
        WaveHeader waveHeader = new WaveHeader((short) 1, (short) 1, AudioTrackSoundPlayer.SAMPLE_RATE, (short) 16, size);

        File sdDir = new File(Environment.getExternalStorageDirectory(), BALAFON_DIR);
		sdDir.mkdirs();

    	File f = new File(sdDir, filename);
    	FileOutputStream fos = null;
    	
    	try {
			// FileOutputStream replaces an existing file, but saveRecord has already picked an
			// unused name.
			fos = new FileOutputStream(f);
	    	waveHeader.write(fos);

	        for (Integer note : notes) {
	        	writeNote(fos, this, note);
	        }
		} catch (IOException e) {
			// The notes stay for the next save, and the error is shown instead of the saved message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// Errors while closing are ignored, so a failed close still counts as a save.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException iOE) {
				}
			}
		}
    	
    	// Reached only when no IOException was thrown, because the catch returns before this
    	// point.
    	notes.clear();
    	
    	if (f != null) {
    		Toast.makeText(this, getString(R.string.record_saved).replace("#file#", f.getAbsolutePath()), Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void chooseFilename() {
        LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompt, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		alertDialogBuilder.setView(promptsView);
 
		final EditText userInput = (EditText) promptsView.findViewById(R.id.input);
 
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton(R.string.save,
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String txt = userInput.getText().toString();
					// A blank name shows the enter_filename toast and saves nothing, leaving the
					// notes in place.
					if (txt != null && !"".equals(txt.trim())) {
						saveRecord(txt);
						try {
							dialog.dismiss();
						} catch(Exception e) {}						
					} else {
						Toast.makeText(getApplicationContext(), R.string.enter_filename, Toast.LENGTH_SHORT).show();
					}
				}
			  })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				    // Cancel throws away the recorded notes.
				    notes.clear();
					dialog.cancel();
				}
			  });
 
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Each handled item returns true; unknown ids fall through to the superclass.
    	boolean isConsumed = false;
    	
        switch (item.getItemId()) {
	        case R.id.start_record:
	        	startRecord();
				EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.RECORD, 0L);
	        	isConsumed = true;
	        	break;
	    	case R.id.end_record:
	    		endRecord();
	    		isConsumed = true;
	    		break;
	        case R.id.volume_down:
	        	int volume = AudioTrackSoundPlayer.volumeDown();
	        	// Saved under "current_volume" before the title is updated.
	        	Util.saveInPreferences(this, "current_volume", volume);
	        	updateVolume(volume);
	        	
	        	isConsumed = true;
	        	break;
	        case R.id.volume_up:
	        	volume = AudioTrackSoundPlayer.volumeUp();
	        	Util.saveInPreferences(this, "current_volume", volume);
	        	updateVolume(volume);
	        	
	        	isConsumed = true;
	        	break;
	        case R.id.list_records:
	            Intent toListRecords = new Intent(this, ListFilesActivity.class);
	            // If ListFilesActivity is already in the task, the activities above it are closed
	            // instead of a second copy being stacked.
	            toListRecords.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.RECORDS, 0L);
	            startActivity(toListRecords);
	            isConsumed = true;
	            break;
	        case R.id.about:
	        	UtilInfos.showAbout(this);
	        	EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.ABOUT, 0L);
	        	isConsumed = true;
	        	break;
	        case R.id.other_apps:
	        	UtilInfos.searchMarketLink(this);
	        	EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.OTHER_APPS, 0L);
	        	isConsumed = true;
	        	break;
	        case R.id.rate:
	        	UtilInfos.launchMarketLink(this, getString(R.string.app_package));
	        	EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.RATE, 0L);
	        	isConsumed = true;
	        	break;
	        case R.id.remove_ads:
	        	UtilInfos.launchMarketLink(this, getString(R.string.app_package_pro));
	        	EasyTracker.getTracker().sendEvent(UtilTracking.UI_ACTION, UtilTracking.MENU_CLICK, UtilTracking.REMOVE_ADS, 0L);
	        	isConsumed = true;
	        	break;
	        default: 
	        	isConsumed = super.onOptionsItemSelected(item);
        }
    	
        return isConsumed;
    }

    /**
     * Copies one note asset into outStream without its header, in chunks of up to 4096 bytes. A
     * missing asset or a write error throws IOException to saveSound, which shows the message and
     * keeps the notes.
     */
    public void writeNote(OutputStream outStream, Context context, int note) throws IOException {
    	String assetName = note + WAVE;
	    AssetManager assetManager = context.getAssets();
	    byte[] buf = new byte[4096];
	    // skip the 44-byte WAV header of the asset
	    int count = AudioTrackSoundPlayer.HEADER_SIZE;
	    InputStream is = assetManager.open(assetName);
	    try {
		    is.read(buf, 0, count);

		    // Writes only the count bytes each read returned, until read signals end of stream
		    // with -1.
		    while ((count = is.read(buf, 0, 4096)) != -1) {        	
		    	outStream.write(buf, 0, count);
		    }
	    } finally {
		    // Only the asset stream is closed here; outStream belongs to the caller.
		    is.close();
	    }
    }
    
	/**
	 * Outside a recording this method does nothing, and each call while recording adds one entry,
	 * repeats included.
	 */
	public void playNote(int note) {
		if (isRecording) {
			notes.add(note);
		}
	}

}
