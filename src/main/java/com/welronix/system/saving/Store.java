package com.welronix.system.saving;

/**
 * The Store class implements a thin layer on top of the RecordStore for
 * storing data.
 */
public class Store {
	
	/**
	 * Read the data associated with the store named recordName.
	 * This method is the opposite of writeData.
	 * 
	 * @return null if nothing was found, the data otherwise.
	 */ 
	public static byte[] readData(String recordName) {
        RecordStore stateStore = null;
        byte[] data = null;
        try {
            stateStore = RecordStore.openRecordStore(recordName, true);
            // Only record 1 is read. Any failure, including a store with no such record, returns
            // null instead of throwing.
            data = stateStore.getRecord(1);
        } catch (Exception ex) {
            data = null;
        } finally {
            if (stateStore != null) {
                try {
                    // Close failures are ignored so they cannot replace the data already read.
                    stateStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
		return data;
	}
	/**
	 * writeData writes the contents of data to the RecordStore with the name
	 * recordName. If the RecordStore does not exist it will be created.  Only
	 * one record is supported, and then only the contents at position 1 (not 0) are used in
	 * the record store.
	 * If the data to be written is null (not just zero bytes, but actually null) then the record store
	 * will be deleted.
	 *
	 * @param recordName The name of the record store
	 * @param data The data to be written
	 * @return true if it was written successfully, false if writing the data caused an error. 
	 */
	public static boolean writeData(String recordName, byte[] data) {
        RecordStore stateStore = null;
        boolean result = false;
        
		try {
            if (data == null) {
            	// Only a null array deletes the store; a zero-length array is written as an empty
            	// record.
            	RecordStore.deleteRecordStore(recordName);            	
            } else {
            	stateStore = RecordStore.openRecordStore(recordName, true);
                // The store keeps a single record: an existing one is overwritten at id 1,
                // otherwise the first record is added.
                if (stateStore.getNumRecords() > 0) {
                    stateStore.setRecord(1, data, 0, data.length);
                } else {
                    stateStore.addRecord(data, 0, data.length);
                }
            }
            // Reached only when no step above threw.
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            if (stateStore != null) {
                try {
                    stateStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
		
		return result;
	}
    
}
