/*
 * Keeps a fixed number of slots as records in one RMS record store, named at construction.
 * setArchiveAmount must run first so that the slots exist. setArchiveRecord and getArchiveRecord
 * then address slot n as record id n+1. Each call opens and closes the store itself, and failures
 * are printed to standard output instead of being thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ArchiveStore {
    private String storeName = null;

    public ArchiveStore(String storeName) {
        this.storeName = storeName;
    }

    public final void setArchiveAmount(byte amount, boolean recreate) {
        try {
            // Each new slot holds the single byte -1 until setArchiveRecord overwrites it.
            byte[] emptyRecord = new byte[]{-1};
            RecordStore store;
            byte count;
            // With fewer records than amount, only the shortfall is added and existing records are
            // kept; e.g. 2 existing and amount 5 adds 3 placeholders.
            if((count = (byte)(store = RecordStore.openRecordStore(this.storeName, true)).getNumRecords()) == 0 || count < amount) {
                for(int i = 0; i < amount - count; ++i) {
                    store.addRecord(emptyRecord, 0, emptyRecord.length);
                }

                store.closeRecordStore();
            } else if(store.getNumRecords() != amount) {
                store.closeRecordStore();
                if(recreate) {
                    // Deleting and reopening with create set to true drops all saved slot data,
                    // then amount fresh placeholders are written.
                    RecordStore.deleteRecordStore(this.storeName);
                    RecordStore newStore = RecordStore.openRecordStore(this.storeName, true);

                    for(int i = 0; i < amount; ++i) {
                        newStore.addRecord(emptyRecord, 0, emptyRecord.length);
                    }

                    newStore.closeRecordStore();
                } else {
                    System.out.println((new StringBuffer()).append("SetArchiveAmount Error: RecordStore.getNumRecords() != ").append(amount).toString());
                }
            } else {
                store.closeRecordStore();
            }

        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("SetArchiveAmount Error:").append(e.toString()).toString());
        }
    }

    public final void setArchiveRecord(byte[] data, byte index) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            int i = 0;

            // Bytes are copied one at a time through a DataOutputStream, so the stored record
            // equals data byte for byte.
            for(i = 0; i < data.length; ++i) {
                dataStream.writeByte(data[i]);
            }

            byte[] bytes = byteStream.toByteArray();
            dataStream.close();
            byteStream.close();
            // Record ids start at 1
            RecordStore store;
            (store = RecordStore.openRecordStore(this.storeName, false)).setRecord(index + 1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // The store is opened with create set to false, so a missing store or a slot never
            // created by setArchiveAmount ends here and nothing is written.
            System.out.println((new StringBuffer()).append("SetArchiveRecordByte Error:").append(e.toString()).append(" Index:").append(index).toString());
        }

    }

    /**
     * Returns the first length bytes of slot index in a new array. A length of 0 gives an empty
     * array. If the record holds fewer than length bytes, the copy throws and null is returned.
     */
    public final byte[] getArchiveRecord(byte index, short length) {
        try {
            RecordStore store;
            byte[] record = (store = RecordStore.openRecordStore(this.storeName, false)).getRecord(index + 1);
            store.closeRecordStore();
            byte[] result = new byte[length];

            for(short i = 0; i < result.length; ++i) {
                result[i] = record[i];
                if(i == length - 1) {
                    break;
                }
            }

            return result;
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("GetArchiveRecordByte Error:").append(e.toString()).append(" Index:").append(index).append(" Length:").append(length).toString());
            return null;
        }
    }
}
