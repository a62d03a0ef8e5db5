/*
 * Tests BackupHelper's backup and restore of the player's PLAYER_ID and PASSWORD preferences.
 * Backup state files record the backed-up player id, so a backup writes entities only when that id
 * differs from the old state. Restore writes both keys back into the preferences and records the
 * restored id in the new state.
 */
package com.elrovan.fd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {
	private final BackupHelper agent = Robolectric.setupBackupAgent(BackupHelper.class);

	private static byte[] utf(String value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeUTF writes a two-byte length and then the modified UTF-8 bytes, so "p1" becomes
		// 0x00 0x02 'p' '1'.
		new DataOutputStream(bytes).writeUTF(value);
		return bytes.toByteArray();
	}

	private ParcelFileDescriptor open(File file) throws Exception {
		// MODE_CREATE makes a missing file, so the "empty" old state is a new zero-length file.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	private List<BackupDataEntity> backup(File oldState, File newState) throws Exception {
		BackupDataOutput data = BackupDataOutputFactory.newInstance();
		agent.onBackup(open(oldState), data, open(newState));
		return shadowOf(data).getEntities();
	}

	@Test
	public void backsUpOnlyANewPlayerAndRestoresIt() throws Exception {
		SharedPreferences preferences = agent.getSharedPreferences(agent.getPackageName(), Context.MODE_PRIVATE);
		preferences.edit().putString("PLAYER_ID", "p1").putString("PASSWORD", "pw").commit();
		File dir = agent.getFilesDir();
		File first = new File(dir, "first"), second = new File(dir, "second"), restored = new File(dir, "restored");

		// The first backup compares against an empty state, so both keys are written, PLAYER_ID
		// first.
		List<BackupDataEntity> entities = backup(new File(dir, "empty"), first);
		assertEquals("PLAYER_ID", entities.get(0).key());
		assertArrayEquals(utf("p1"), entities.get(0).data());
		assertEquals("PASSWORD", entities.get(1).key());
		assertArrayEquals(utf("pw"), entities.get(1).data());
		// The new state holds only the player id, in the same writeUTF form.
		assertArrayEquals(utf("p1"), Files.readAllBytes(first.toPath()));
		// The old state "first" already holds p1, so an unchanged player produces no entities.
		assertEquals(0, backup(first, second).size());

		// An unrelated OTHER entity comes first, and the restore must still set both keys. The app
		// version code passed is 1.
		agent.onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create("OTHER", utf("x")))
				.addEntity(BackupDataEntity.create("PLAYER_ID", utf("p2")))
				.addEntity(BackupDataEntity.create("PASSWORD", utf("pw2"))).build(), 1, open(restored));
		assertEquals("p2", preferences.getString("PLAYER_ID", null));
		assertEquals("pw2", preferences.getString("PASSWORD", null));
		// After the restore, the new state records p2, so a later backup compares against the
		// restored player.
		assertArrayEquals(utf("p2"), Files.readAllBytes(restored.toPath()));
	}
}
