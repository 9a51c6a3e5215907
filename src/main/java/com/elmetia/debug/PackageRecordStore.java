/*
 * Keeps a shared record of package entries in a file under external storage, and turns logging on
 * when this app's entry is flagged. register reads the whole file, un-inverts its bytes and scans
 * entries stored as a count followed by name, flag and app name. writeRecords rebuilds the file
 * with this app's entry appended whenever that entry is absent. The logging state lives in one
 * static flag that isLogEnabled reports.
 */
package com.elmetia.debug;

import android.content.Context;
import android.os.Environment;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * Records this app's package in a shared file on external storage and
 * turns logging on for packages flagged there.
 *
 */
public class PackageRecordStore {
	/**
	 * Set only by register and never reset to false; it stays false if storage is unmounted or no
	 * flagged entry matches this package.
	 */
	private static boolean logEnabled;

	public static final void register(Context context) {
		// Without mounted storage nothing is read or written, and logging stays off.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final String elmetiaFolder = Environment.getExternalStorageDirectory() + "/elmetia";
			File f = new File(elmetiaFolder);
			if (!f.exists()) {
				f.mkdirs();
			}
			final String recordPath = elmetiaFolder + "/d";
			File file = new File(recordPath);
			String packageName = SysUtils.getPacakgeName(context);

			try {
				if (file.exists()) {
					InputStream is = new FileInputStream(file);
					// Reads the whole file in one call, sized by what the stream reports as
					// available.
					byte[] b = new byte[is.available()];
					is.read(b);
					is.close();
					// Undoes the inversion applied on write, since inverting twice restores each
					// byte, e.g. 0x0F becomes 0xF0 and back.
					b = invertBytes(b);
					// parse the file content
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
					int n = dis.readInt();
					ArrayList<PackageEntry> items = new ArrayList<PackageEntry>();
					boolean needAppendNew = true;
					// Stops at the first entry matching this package, so later entries go
					// unparsed; the full list is only needed when the package is absent and a
					// rewrite follows.
					for (int i = 0; i < n; i++) {
						PackageEntry item = new PackageEntry();
						items.add(item);
						item.readFrom(dis);
						if (packageName.equals(item.packageName)) {
							if (item.logOn) {
								logEnabled = true;
								KTLog.setLogOn(true);
							}
							needAppendNew = false;
							break;
						}
					}
					// Rewrites the file with all parsed entries plus a new entry for this package,
					// whose log flag starts false.
					if (needAppendNew) {
						writeRecords(context, items);
					}
				} else {
					// the file doesn't exist yet, we add our package info
					writeRecords(context, null);
				}
			} catch (Exception e) {
				// Any read, parse or write failure, such as a truncated file, is printed and
				// swallowed, leaving logging off.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the entries already parsed from the file, or null to start a new list; the given list
	 * is modified by the append.
	 */
	private static final void writeRecords(Context context, ArrayList<PackageEntry> items) throws IOException {
		final String elmetiaFolder = Environment.getExternalStorageDirectory() + "/elmetia";
		File f = new File(elmetiaFolder);
		if (!f.exists()) {
			f.mkdirs();
		}
		final String recordPath = elmetiaFolder + "/d";
		if (items == null) {
			items = new ArrayList<PackageEntry>();
		}
		PackageEntry item = new PackageEntry();
		item.packageName = SysUtils.getPacakgeName(context);
		item.appName = SysUtils.getAppName(context);
		items.add(item);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int size = items.size();
		// The layout is a 4-byte count and then each entry, so with two entries the count is 2.
		dos.writeInt(size);
		for (int i = 0; i < size; i++) {
			items.get(i).writeTo(dos);
		}
		// Closing flushes the data stream into the byte buffer before toByteArray reads it.
		dos.close();
		byte[] b = bos.toByteArray();
		b = invertBytes(b);
		OutputStream os = new FileOutputStream(recordPath);
		try {
			os.write(b, 0, b.length);
		} finally {
			os.close();
		}
	}

	/**
	 * inverts every byte, so the record is not stored as plain data
	 */
	private static final byte[] invertBytes(byte[] b) {
		// Applies a bitwise NOT to each byte, so applying it twice returns the input.
		int len = b.length;
		byte[] tempbyte = new byte[len];
		for (int i = 0; i < len; i++) {
			tempbyte[i] = (byte) ~b[i];
		}
		return tempbyte;
	}

	static class PackageEntry {
		String packageName;
		String appName;
		boolean logOn;

		/**
		 * Field order must match readFrom: name, flag, app name, each string in modified UTF-8
		 * with a two-byte length prefix.
		 */
		void writeTo(DataOutputStream dos) throws UnsupportedEncodingException, IOException {
			dos.writeUTF(packageName);
			dos.writeBoolean(logOn);
			dos.writeUTF(appName);
		}

		void readFrom(DataInputStream dis) throws IOException {
			packageName = dis.readUTF();
			logOn = dis.readBoolean();
			appName = dis.readUTF();
		}
	}

	/**
	 * whether sdk log is enabled
	 */
	public static boolean isLogEnabled() {
		return logEnabled;
	}
}
