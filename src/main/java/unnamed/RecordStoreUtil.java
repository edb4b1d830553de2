/*
 * Persists small integer settings in RMS, one record store per name, each holding its data as
 * record 1. Values are written with DataOutputStream and read back with DataInputStream, a single
 * int via writeInt and readFirstInt or a ten-int array via writeIntArray and readIntArray. The
 * write methods use storeExists to choose between replacing record 1 and adding the first record,
 * and initDefaults uses it to seed only the stores that are still missing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
    public static boolean storeExists(final String name) {
        try {
            // With createIfNecessary false, a missing store makes openRecordStore throw, which the
            // catch turns into false; an existing store is closed again right away.
            final RecordStore store = RecordStore.openRecordStore(name, false);
            if (store == null) {
                return false;
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Returns the first four bytes of record 1 as a big-endian int, or -1 when the store or record
     * can't be read, so a stored -1 looks the same as a failure.
     */
    public static int readFirstInt(final String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store != null) {
                final byte[] record = store.getRecord(1);
                final ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                final DataInputStream data = new DataInputStream(bytes);
                final int value = data.readInt();
                data.close();
                bytes.close();
                store.closeRecordStore();
                return value;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return -1;
    }
    
    public static void writeInt(final String name, final int value) {
        RecordStore recordStore = null;
        try {
            // An existing store already holds record 1, so setRecord overwrites it in place.
            if (storeExists(name)) {
                recordStore = RecordStore.openRecordStore(name, true);
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final DataOutputStream data = new DataOutputStream(bytes);
                data.writeInt(value);
                final byte[] record = bytes.toByteArray();
                recordStore.setRecord(1, record, 0, record.length);
                data.close();
                bytes.close();
                recordStore.closeRecordStore();
            }
            else {
                recordStore = RecordStore.openRecordStore(name, true);
                if (recordStore == null) {
                    return;
                }
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final DataOutputStream data = new DataOutputStream(bytes);
                data.writeInt(value);
                final byte[] record = bytes.toByteArray();
                // A new store hands out record IDs starting at 1, so this first addRecord creates
                // the record 1 that readFirstInt and setRecord use.
                recordStore.addRecord(record, 0, record.length);
                data.close();
                bytes.close();
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static int[] readIntArray(final String name) {
        RecordStore store = null;
        // Exactly ten ints are read whatever the record length; a record shorter than 40 bytes
        // makes readInt throw and the method return null, and bytes past the tenth int are
        // ignored.
        int[] array = new int[10];
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store != null) {
                final byte[] record = store.getRecord(1);
                final ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                final DataInputStream data = new DataInputStream(bytes);
                for (int i = 0; i < array.length; ++i) {
                    array[i] = data.readInt();
                }
                data.close();
                bytes.close();
                store.closeRecordStore();
            }
            else {
                // Callers get null both for a missing store and for an unreadable record.
                array = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            array = null;
        }
        return array;
    }
    
    /**
     * Writes all elements of array in order, four bytes each, so an array of ten ints gives the
     * 40-byte record readIntArray expects.
     */
    public static void writeIntArray(final String name, final int[] array) {
        RecordStore recordStore = null;
        try {
            if (storeExists(name)) {
                recordStore = RecordStore.openRecordStore(name, true);
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final DataOutputStream data = new DataOutputStream(bytes);
                for (int i = 0; i < array.length; ++i) {
                    data.writeInt(array[i]);
                }
                final byte[] record = bytes.toByteArray();
                recordStore.setRecord(1, record, 0, record.length);
                data.close();
                bytes.close();
                recordStore.closeRecordStore();
            }
            else {
                recordStore = RecordStore.openRecordStore(name, true);
                if (recordStore == null) {
                    return;
                }
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final DataOutputStream data = new DataOutputStream(bytes);
                for (int i = 0; i < array.length; ++i) {
                    data.writeInt(array[i]);
                }
                final byte[] record = bytes.toByteArray();
                recordStore.addRecord(record, 0, record.length);
                data.close();
                bytes.close();
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Creates any missing stores with default values; true when "try" had to be created.
    public final boolean initDefaults() {
        // Each check-then-write runs only for a missing store, so existing values survive repeated
        // calls; a store that fails to be written is only printed by the write helper.
        boolean created = false;
        try {
            final int[] zeros = {
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0
            };
            // Only this store sets the returned flag, so a true result means try was absent before
            // this call.
            if (!storeExists("try")) {
                writeInt("try", 0);
                created = true;
            }
            if (!storeExists("hold")) {
                writeIntArray("hold", zeros);
            }
            if (!storeExists("class")) {
                writeIntArray("class", zeros);
            }
            if (!storeExists("jf")) {
                writeInt("jf", 0);
            }
            // hp, cp and hx start at 1, while try, jf and the two arrays start at zero.
            if (!storeExists("hp")) {
                writeInt("hp", 1);
            }
            if (!storeExists("cp")) {
                writeInt("cp", 1);
            }
            if (!storeExists("hx")) {
                writeInt("hx", 1);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return created;
    }
}
