/*
 * Builds synthetic MP3 files in the public music folder, adds them as library rows, and drives
 * home, LOCAL and All songs to the song list, where a song's menu opens the editor or sets
 * defaults. The helpers pass screens along through Robolectric's last started activity and latest
 * dialog, so each one must run right after the click that produced what it reads. mp3() stamps
 * every frame with its index, and marks() reads those stamps back, so a saved slice shows which
 * source frames it kept. The editor tests load, select, play, save and then use the post-save
 * dialog.
 */
package com.obsatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.obsatix.host.Host;
import com.obsatix.mmdhoopoe.editer.SoundFileUtils;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

/** Ringtone editor and "set as" from a library song's menu, started from Main_pager0. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	@After
	public void letBackgroundWorkEnd() {
		Host.settle();
	}

	static final int FRAME = 417; // MPEG-1 Layer III, 128 kbps, 44.1 kHz, no padding
	/**
	 * Seconds per frame: 1152 samples at 44100 per second, about 0.02612 s, so 700 frames last
	 * about 18.29 s and one second is about 38.3 frames.
	 */
	static final double FRAME_SECS = 1152 / 44100.0;

	/** An MP3 of n frames in the music folder; frame i's global gain is 40 + i % 100. */
	static File mp3(String name, int frames) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		dir.mkdirs();
		// The array starts all zero, so only the header bytes, the mark and the gain bits set
		// below are non-zero.
		byte[] data = new byte[frames * FRAME];
		for (int i = 0; i < frames; i++) {
			int at = i * FRAME;
			data[at] = (byte) 0xFF;
			data[at + 1] = (byte) 0xFB;
			data[at + 2] = (byte) 0x90;
			// The cast keeps only the low 8 bits, so the mark is i mod 256: frame 300 is marked
			// 44.
			data[at + FRAME - 1] = (byte) i; // marks the frame
			// i % 100 keeps the gain in 40..139, which fits the 8 bits written below.
			int gain = 40 + i % 100;
			for (int g = 0; g < 4; g++) { // side info: global_gain of each granule and channel
				// Worked number: for frame 0 and g 0 the bit is 32 + 20 + 21 = 73, byte 9 at bit 1
				// from the top; each later g starts 59 bits further on.
				int bit = (at + 4) * 8 + 20 + g * 59 + 21;
				for (int b = 0; b < 8; b++) {
					if ((gain >> (7 - b) & 1) != 0) {
						// Bits are written most significant first: gain 40 is 00101000, so only b
						// = 2 and b = 4 set a bit.
						data[(bit + b) / 8] |= (byte) (0x80 >> ((bit + b) % 8));
					}
				}
			}
		}
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) { // up to 20 s
			Thread.sleep(20);
			// Each round also advances the main looper clock by 50 ms, so timed UI work moves on
			// while background threads get real time.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the Activity the app asked for last, as the system would. */
	static <T extends Activity> T next(Class<T> type) {
		// The application's shadow sees starts from any activity or dialog; the assertion fails at
		// once if a different screen was started.
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen is ready to be clicked.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Home → LOCAL → All songs, with the songs in the library (as a download leaves them). */
	static ListView library(File... songs) throws InterruptedException {
		Main_pager0 home = Host.launch();
		for (File song : songs) {
			ContentValues row = new ContentValues();
			// The title is the file name with its extension.
			row.put("m_title", song.getName());
			row.put("m_artist", "Artist");
			row.put("m_album", "Album");
			row.put("r_duration", 1000);
			row.put("m_fpath", song.getAbsolutePath());
			row.put("m_favorite", 0);
			home.getContentResolver().insert(AllSongUris.baseUri, row);
		}
		((GridView) home.findViewById(R.id.mgrid)).performItemClick(null, 2, 2);
		// Row 0 of the library list is the All songs entry.
		next(LibraryPager1.class).<ListView>findViewById(android.R.id.list).performItemClick(null, 0, 0);
		ListView list = next(SongsPager_1.class).findViewById(android.R.id.list);
		// The adapter stays null until the list query answers, so both checks are needed before
		// counting rows.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == songs.length);
		return list;
	}

	/** Taps the song's row: its menu. */
	static AlertDialog menu(ListView list, File song) {
		// Every row is checked, so if a path is in two rows the dialog returned is the one opened
		// by the last match.
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getItemAtPosition(i);
			if (song.getPath().equals(c.getString(c.getColumnIndexOrThrow("m_fpath")))) {
				list.performItemClick(null, i, i);
			}
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The song menu's "edit": the editor opened on the song. */
	static RingdroidEditActivity edit(AlertDialog menu) {
		// Item 4 of the song menu opens the editor.
		shadowOf(menu).clickOnItem(4);
		return next(RingdroidEditActivity.class);
	}

	/** Opens the song in the editor from its menu and waits until it is loaded. */
	static RingdroidEditActivity edit(File song) throws InterruptedException {
		RingdroidEditActivity editor = edit(menu(library(song), song));
		// All three hold only once loading has finished: waveform built, player made and the end
		// time filled in.
		until(() -> editor.waveformView.isInitialized() && editor.player != null
				&& text(editor.endText).length() > 0);
		return editor;
	}

	static String text(EditText field) {
		return field.getText().toString();
	}

	/** Types seconds into a time field as the user does (the field has focus). */
	static void type(EditText field, String seconds) {
		field.requestFocus();
		field.setText(seconds);
	}

	/** Saves the selection under the name as the kind (a position of R.array.editor_kinds). */
	static void save(RingdroidEditActivity editor, String name, int kind) throws InterruptedException {
		editor.findViewById(R.id.editor_save).performClick();
		// The save button shows a FileSaveDialog, so it is the latest dialog here.
		FileSaveDialog dialog = (FileSaveDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editor_save_name)).setText(name);
		((Spinner) dialog.findViewById(R.id.editor_save_kind)).setSelection(kind);
		dialog.findViewById(R.id.editor_save_ok).performClick();
		// The result intent is set only when the save finishes, which happens off the main thread.
		until(() -> shadowOf(editor).getResultIntent() != null);
	}

	/** The media store Uri of the file the editor saved last (its result) and the file. */
	static Uri saved(RingdroidEditActivity editor) {
		return shadowOf(editor).getResultIntent().getData();
	}

	static File savedFile(RingdroidEditActivity editor) {
		Cursor row = editor.getContentResolver().query(saved(editor), null, null, null, null);
		// The saved Uri must name an existing media row.
		assertTrue(row.moveToFirst());
		return new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
	}

	/** Frame marks of an MP3 written by mp3(): the source frame index of each frame (mod 256). */
	static int[] marks(File f) throws IOException {
		byte[] data = Files.readAllBytes(f.toPath());
		// A file of whole frames only; a trailing part frame fails here.
		assertEquals(0, data.length % FRAME);
		int[] marks = new int[data.length / FRAME];
		for (int i = 0; i < marks.length; i++) {
			assertEquals((byte) 0xFF, data[i * FRAME]);
			marks[i] = data[i * FRAME + FRAME - 1] & 0xff;
			// Marks must rise by one, wrapping after 255: a slice starting at 254 reads 254, 255,
			// 0, 1.
			assertEquals((marks[0] + i) & 0xff, marks[i]);
		}
		return marks;
	}

	@Test
	public void editZoomPlayTrimAndMakeDefaultRingtone() throws Exception {
		RingdroidEditActivity editor = edit(mp3("long song.mp3", 700));
		// The progress dialog was shown during loading and is closed once the song is loaded.
		assertTrue(ShadowDialog.getShownDialogs().contains(editor.progressDialog));
		assertFalse(editor.progressDialog.isShowing());
		// 700 × 0.02612 ≈ 18.29 s, allowed off by up to 0.11 s.
		assertEquals(700 * FRAME_SECS, Double.parseDouble(text(editor.endText)), 0.11);
		assertEquals("0.0", text(editor.startText));

		int end = editor.endPos;
		editor.findViewById(R.id.editor_zoom_in).performClick();
		// Zooming in doubles pixel positions, so the end pixel doubles within one pixel; zooming
		// out brings it back.
		assertEquals(2 * end, editor.endPos, 1);
		editor.findViewById(R.id.editor_zoom_out).performClick();
		assertEquals(end, editor.endPos, 1);

		type(editor.startText, "2");
		type(editor.endText, "5");
		assertEquals(2.0, editor.waveformView.pixelsToSeconds(editor.startPos), 0.11);
		assertEquals(5.0, editor.waveformView.pixelsToSeconds(editor.endPos), 0.11);

		editor.playButton.performClick();
		assertTrue(editor.isPlaying && editor.player.isPlaying());
		editor.playButton.performClick();
		assertFalse(editor.isPlaying || editor.player.isPlaying());
		// The selection from 2 to 5 s lasts 3 s: after 2.5 s it is still playing, and by 3.3 s it
		// has stopped by itself.
		editor.playButton.performClick(); // plays the selection, then stops at its end
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertTrue(editor.isPlaying);
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		assertFalse(editor.isPlaying || editor.player.isPlaying());

		save(editor, "My tone", FileSaveDialog.KIND_RINGTONE);
		int[] marks = marks(savedFile(editor));
		// A 2 s start is about 76.6 frames in, within 4 frames.
		assertEquals(2.0 / FRAME_SECS, marks[0], 4);
		// A 3 s selection is about 114.8 frames, within 8.
		assertEquals(3.0 / FRAME_SECS, marks.length, 8);
		Dialog after = ShadowDialog.getLatestDialog();
		after.findViewById(R.id.button_make_default).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(saved(editor), RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE));
		assertEquals(editor.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
		assertFalse(after.isShowing());
	}

	@Test
	public void aStartOfTwoDecimalsIsShownAsTyped() throws Exception {
		RingdroidEditActivity editor = edit(mp3("long song.mp3", 700));
		for (int i = 0; i < 6; i++) { // to the closest zoom, 4 pixels a frame
			editor.findViewById(R.id.editor_zoom_in).performClick();
		}
		type(editor.startText, "9.28"); // pixel 1421; 9.28 * 100 is just below 928 in binary
		type(editor.endText, "10");
		// Advancing the looper 300 ms runs what the editor posted after the typing, so the check
		// sees the field after those updates.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("9.28", text(editor.startText));
	}

	@Test
	public void saveShortSongAsRingtoneOfAContact() throws Exception {
		RingdroidEditActivity editor = edit(mp3("short.mp3", 300));
		// Ann is starred, which puts her first in the chooser's list.
		for (String name : new String[] { "Bob", "Ann" }) {
			ContentValues contact = new ContentValues();
			contact.put(Contacts.DISPLAY_NAME, name);
			contact.put(Contacts.STARRED, name.equals("Ann") ? 1 : 0);
			editor.getContentResolver().insert(Contacts.CONTENT_URI, contact);
		}
		// 300 frames ≈ 7.84 s.
		assertEquals(300 * FRAME_SECS, Double.parseDouble(text(editor.endText)), 0.11);
		type(editor.startText, "1.5");
		save(editor, "Bobs", FileSaveDialog.KIND_RINGTONE);
		int[] marks = marks(savedFile(editor));
		// A 1.5 s start is about 57.4 frames in, within 2.
		assertEquals(1.5 / FRAME_SECS, marks[0], 2);
		// 299 & 0xff is 43: the untouched end keeps the file's last frame.
		assertEquals(299 & 0xff, marks[marks.length - 1]);

		Dialog after = ShadowDialog.getLatestDialog();
		after.findViewById(R.id.button_choose_contact).performClick();
		ShadowLooper.idleMainLooper();
		// Peeked before next() takes the started activity, so the request intent is still at hand
		// for receiveResult below.
		Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent;
		ChooseContactActivity chooser = next(ChooseContactActivity.class);
		ListView list = chooser.findViewById(R.id.editor_contact_list);
		assertEquals(2, list.getCount()); // starred Ann first
		// Position 1 is Bob, since starred Ann comes first.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertTrue(chooser.isFinishing());
		Cursor bob = chooser.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name=?",
				new String[] { "Bob" }, null);
		assertTrue(bob.moveToFirst());
		assertEquals(saved(editor).toString(), bob.getString(bob.getColumnIndexOrThrow(Contacts.CUSTOM_RINGTONE)));
		// Handing the chooser's result back to the editor is what closes the post-save dialog.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, null);
		assertFalse(after.isShowing());
	}

	@Test
	public void saveAsNotificationAndMakeItTheDefault() throws Exception {
		RingdroidEditActivity editor = edit(mp3("short.mp3", 300));
		// A 1 s end keeps about 38.3 frames from the start.
		type(editor.endText, "1");
		save(editor, "Ping", FileSaveDialog.KIND_NOTIFICATION);
		assertEquals(1.0 / FRAME_SECS, marks(savedFile(editor)).length, 2);
		// The positive button of the dialog shown after a notification save makes it the default.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(saved(editor), RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void unsupportedAndMissingFilesShowTheirErrors() throws Exception {
		// MP3 data under a .wav name, so the error comes from the extension alone.
		File wav = mp3("tone.wav", 10);
		File gone = mp3("gone.mp3", 10);
		ListView list = library(wav, gone);
		AlertDialog menu = menu(list, wav);
		RingdroidEditActivity editor = edit(menu);
		AlertDialog error = error(menu);
		assertEquals(editor.getString(R.string.bad_extension_error) + " wav", shadowOf(error).getMessage());
		// The negative button of the error dialog finishes the editor.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());

		menu = menu(list, gone);
		assertTrue(gone.delete()); // removed while the menu is open
		// A new editor opens on the deleted file and reports the read error.
		edit(menu);
		assertEquals(editor.getString(R.string.read_error), shadowOf(error(menu)).getMessage());
	}

	/** The editor's error dialog, shown after the given one. */
	static AlertDialog error(AlertDialog before) throws InterruptedException {
		// Compared by identity: the wait ends when any newer alert dialog is shown.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void songMenuSetsTheDefaultsFromTheMediaRow() throws Exception {
		File song = mp3("song.mp3", 50);
		ListView list = library(song);
		ContentValues scanned = new ContentValues(); // the device's scan of the file
		scanned.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
		Uri table = MediaStore.Audio.Media.getContentUriForPath(song.getAbsolutePath());
		Uri row = list.getContext().getContentResolver().insert(table, scanned);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int pick : new int[] { 0, 1, 2, -1 }) { // then OK on the preselected ringtone
			// Pick -1 falls back to index 0, the ringtone, to check that OK keeps the preselected
			// kind.
			int type = types[Math.max(pick, 0)];
			// Cleared each round, so the OK-only round must set the ringtone again rather than
			// find it left over.
			Settings.System.putString(list.getContext().getContentResolver(), Settings.System.RINGTONE, null);
			// Item 2 of the song menu opens the dialog of default kinds.
			shadowOf(menu(list, song)).clickOnItem(2);
			AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
			if (pick >= 0) {
				shadowOf(kinds).clickOnItem(pick);
			}
			kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(list.getContext(), type));
		}
		Cursor c = list.getContext().getContentResolver().query(row, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Setting a default through the menu also marks the media row as a ringtone.
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
	}

	@Test
	public void soundFileReadsFramesAfterATagAndWritesASlice() throws Exception {
		File plain = mp3("plain.mp3", 700);
		byte[] frames = Files.readAllBytes(plain.toPath());
		byte[] tagged = new byte[20 + frames.length]; // ID3v2 tag of 10 bytes, 10 of its size (synchsafe)
		System.arraycopy(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10 }, 0, tagged, 0, 10);
		System.arraycopy(frames, 0, tagged, 20, frames.length);
		File song = new File(plain.getParent(), "tagged.mp3");
		Files.write(song.toPath(), tagged);
		SoundFileUtils sound = SoundFileUtils.create(song.getPath(), null);
		// The 20 bytes in front are skipped, and all 700 frames are found.
		assertEquals(700, sound.getNumFrames());
		File out = new File(song.getParent(), "slice.mp3");
		sound.writeFile(out, 100, 50);
		// The slice holds exactly the bytes of frames 100 to 149: 50 × 417 bytes.
		assertArrayEquals(Arrays.copyOfRange(frames, 100 * FRAME, 150 * FRAME), Files.readAllBytes(out.toPath()));
		sound.writeFile(out, 690, 50); // clipped at the end
		// Only 700 − 690 = 10 frames are left after the start.
		assertEquals(10 * FRAME, out.length());
		// Files ending in .wav and files with no extension both give null instead of a sound file.
		assertNull(SoundFileUtils.create(mp3("tone.wav", 1).getPath(), null));
		assertNull(SoundFileUtils.create(mp3("tone", 1).getPath(), null));
	}
}
