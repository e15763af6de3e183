package com.welronix.system.saving;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.welronix.system.ConcreteApplication;

/**
 * A named, numbered list of byte records that lasts across starts: one file per store in the
 * application's files folder. Records are numbered from 1. Every change is written to the file
 * at once (through a temporary file, so a failed write leaves the old contents).
 */
public class RecordStore {

	private final File file;
	private final Vector<byte[]> records = new Vector<byte[]>();

	private RecordStore(File file) throws IOException {
		this.file = file;
		if (file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] record = new byte[in.readInt()];
					in.readFully(record);
					records.addElement(record);
				}
			} finally {
				in.close();
			}
		}
	}

	private static File fileFor(String name) {
		return new File(ConcreteApplication.getConcreteApplication().getFilesDir(), name + ".rms");
	}

	/**
	 * @throws FileNotFoundException when the store does not exist and createIfNecessary is false
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
		File file = fileFor(name);
		if (!createIfNecessary && !file.exists()) {
			throw new FileNotFoundException("No record store " + name);
		}
		return new RecordStore(file);
	}

	public static void deleteRecordStore(String name) {
		fileFor(name).delete();
	}

	public synchronized byte[] getRecord(int recordId) {
		return records.elementAt(recordId - 1).clone();
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/**
	 * @return the new record's id
	 */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws IOException {
		records.addElement(copy(data, offset, numBytes));
		save();
		return records.size();
	}

	public synchronized void setRecord(int recordId, byte[] data, int offset, int numBytes) throws IOException {
		records.setElementAt(copy(data, offset, numBytes), recordId - 1);
		save();
	}

	public void closeRecordStore() {
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	private void save() throws IOException {
		File temp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
		try {
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] record = records.elementAt(i);
				out.writeInt(record.length);
				out.write(record);
			}
		} finally {
			out.close();
		}
		if (!temp.renameTo(file)) {
			throw new IOException("Could not write " + file);
		}
	}
}
