package com.elrovan.fd;

import android.annotation.TargetApi;
import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.FROYO)
public class BackupHelper extends BackupAgent {
	private static final String PLAYER_ID = "PLAYER_ID";
	private static final String PASSWORD = "PASSWORD";
	
		@Override
		public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {

			Log.d("BackupHelper", "Starting backup");
			
			// Old State
			FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
			DataInputStream in = new DataInputStream(instream);
			SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String playerID="";
			// On the first backup oldState is empty, readUTF throws EOFException and the backup
			// proceeds. Only the player ID is compared, so a changed password alone does not
			// trigger a backup.
			try {
				playerID = preferences.getString(PLAYER_ID, "");
				// If the stored player ID equals the old state, there was no update
				// since the last backup, so we don't need to do the backup
				if (playerID.equals(in.readUTF())) {
					return;
				}
			}
			catch (IOException ex) {
				// There is no old state for player ID
			}
			finally {
				in.close();
			}
			
			// backup player ID
			//
			// Create buffer stream and data output stream for our data
			ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
			// writeUTF prefixes a two-byte length, so "abc" becomes 5 bytes; strings over 65535
			// encoded bytes throw UTFDataFormatException.
			DataOutputStream outWriter = new DataOutputStream(bufStream);
			// Write structured data
			outWriter.writeUTF(playerID);			
			// Send the data to the Backup Manager via the BackupDataOutput
			byte[] buffer = bufStream.toByteArray();
			int len = buffer.length;
			// The declared size must equal the bytes written next.
			data.writeEntityHeader(PLAYER_ID, len);
			data.writeEntityData(buffer, len);
			
			
			// backup password
			//
			bufStream = new ByteArrayOutputStream();
			outWriter = new DataOutputStream(bufStream);
			String password = preferences.getString(PASSWORD, "");
			Log.d("BackupHelper", "Backuped playerID " + playerID);
			outWriter.writeUTF(password);			
			buffer = bufStream.toByteArray();
			len = buffer.length;
			data.writeEntityHeader(PASSWORD, len);
			data.writeEntityData(buffer, len);
			
			// Create the new state file
			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			// This value is what the next onBackup compares against.
			out.writeUTF(playerID);
			out.flush();
			out.close();
		}
		
		@Override
		public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
			// Start restore
			Log.d("BackupHelper", "Starting restore");
			
			SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
			String playerID = "";
			
			// Unknown keys must be skipped so the next header can be read.
			while (data.readNextHeader()) {
				String key = data.getKey();
				int dataSize = data.getDataSize();
				// Keys were written in the backup, so we can just check them
				if (PLAYER_ID.equals(key)) {
					// Get payload
					byte[] buffer = new byte[dataSize];
					data.readEntityData(buffer, 0, dataSize);
					// Create buffer stream and data input stream for our data
					ByteArrayInputStream bufStream = new ByteArrayInputStream(buffer);
					DataInputStream inReader = new DataInputStream(bufStream);
					// Store the restored value
					playerID = inReader.readUTF();
					// Without a PLAYER_ID entity playerID stays "", which is then written as the
					// new state.
					editor.putString(PLAYER_ID, playerID);
					Log.d("BackupHelper", "Restoring playerID " + playerID);
				}
				else if (PASSWORD.equals(key)) {
					// Get payload
					byte[] buffer = new byte[dataSize];
					data.readEntityData(buffer, 0, dataSize);
					// Create buffer stream and data input stream for our data
					ByteArrayInputStream bufStream = new ByteArrayInputStream(buffer);
	 				DataInputStream inReader = new DataInputStream(bufStream);
					// Store the restored value
	 				String password = inReader.readUTF();
					editor.putString(PASSWORD, password);
					Log.d("BackupHelper", "Restoring password");
				}
				else {
					// Unknown data is dropped
					data.skipEntityData();
				}
			}
			
			// commit writes synchronously, before the new state is saved.
			editor.commit();
			
			// Save the new state
			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			out.writeUTF(playerID);
			out.flush();
			out.close();
		}
}
