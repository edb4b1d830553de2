package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Each store keeps a single record, id 1, holding big-endian ints written by DataOutputStream.
 */
public final class RecordStoreUtil
{
    /**
     * Opening without create fails for a missing store; any exception counts as absent.
     */
    public static boolean storeExists(final String s) {
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore(s, false);
            if (openRecordStore == null) {
                return false;
            }
            openRecordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Returns -1 for a missing or unreadable store, so a stored -1 cannot be told apart from a
     * failure.
     */
    public static int readFirstInt(final String s) {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(s, false);
            if (openRecordStore != null) {
                final byte[] record = openRecordStore.getRecord(1);
                final ByteArrayInputStream in = new ByteArrayInputStream(record);
                final DataInputStream in2 = new DataInputStream(in);
                final int int1 = in2.readInt();
                in2.close();
                in.close();
                openRecordStore.closeRecordStore();
                return int1;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return -1;
    }
    
    public static void writeInt(final String s, final int n) {
        RecordStore recordStore = null;
        try {
            // An existing store is assumed to already hold record 1, which is overwritten.
            if (storeExists(s)) {
                recordStore = RecordStore.openRecordStore(s, true);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final DataOutputStream out2 = new DataOutputStream(out);
                out2.writeInt(n);
                final byte[] byteArray = out.toByteArray();
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
                out2.close();
                out.close();
                recordStore.closeRecordStore();
            }
            else {
                // A new store's first addRecord gets id 1, the id the readers use.
                recordStore = RecordStore.openRecordStore(s, true);
                if (recordStore == null) {
                    return;
                }
                final ByteArrayOutputStream out3 = new ByteArrayOutputStream();
                final DataOutputStream out4 = new DataOutputStream(out3);
                out4.writeInt(n);
                final byte[] byteArray2 = out3.toByteArray();
                recordStore.addRecord(byteArray2, 0, byteArray2.length);
                out4.close();
                out3.close();
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            // Failures are only logged; the caller is not told that the value was not written.
            ex.printStackTrace();
        }
    }
    
    /**
     * Always reads exactly ten ints and ignores any extra. A missing store or a record shorter
     * than 40 bytes returns null.
     */
    public static int[] readIntArray(final String s) {
        RecordStore openRecordStore = null;
        int[] array = new int[10];
        try {
            openRecordStore = RecordStore.openRecordStore(s, false);
            if (openRecordStore != null) {
                final byte[] record = openRecordStore.getRecord(1);
                final ByteArrayInputStream in = new ByteArrayInputStream(record);
                final DataInputStream in2 = new DataInputStream(in);
                for (int i = 0; i < array.length; ++i) {
                    array[i] = in2.readInt();
                }
                in2.close();
                in.close();
                openRecordStore.closeRecordStore();
            }
            else {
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
     * Writes array.length ints. To read back through readIntArray, the array needs at least ten
     * elements.
     */
    public static void writeIntArray(final String s, final int[] array) {
        RecordStore recordStore = null;
        try {
            if (storeExists(s)) {
                recordStore = RecordStore.openRecordStore(s, true);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final DataOutputStream out2 = new DataOutputStream(out);
                for (int i = 0; i < array.length; ++i) {
                    out2.writeInt(array[i]);
                }
                final byte[] byteArray = out.toByteArray();
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
                out2.close();
                out.close();
                recordStore.closeRecordStore();
            }
            else {
                recordStore = RecordStore.openRecordStore(s, true);
                if (recordStore == null) {
                    return;
                }
                final ByteArrayOutputStream out3 = new ByteArrayOutputStream();
                final DataOutputStream out4 = new DataOutputStream(out3);
                for (int j = 0; j < array.length; ++j) {
                    out4.writeInt(array[j]);
                }
                final byte[] byteArray2 = out3.toByteArray();
                recordStore.addRecord(byteArray2, 0, byteArray2.length);
                out4.close();
                out3.close();
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Creates any missing stores with default values; true when "try" had to be created.
    public final boolean initDefaults() {
        boolean b = false;
        try {
            // One zero array serves both stores. Its contents are turned into record bytes at each
            // write.
            final int[] array = {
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
            // Existing stores keep their values; only absent ones get the defaults below.
            if (!storeExists("try")) {
                writeInt("try", 0);
                b = true;
            }
            if (!storeExists("hold")) {
                writeIntArray("hold", array);
            }
            if (!storeExists("class")) {
                writeIntArray("class", array);
            }
            if (!storeExists("jf")) {
                writeInt("jf", 0);
            }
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
        return b;
    }
}
