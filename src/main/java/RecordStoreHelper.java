/*
 * Wraps RMS calls on a single static RecordStore. open, which creates the store if it is absent,
 * must come first and close last. Every other call acts on whichever store was opened most
 * recently. Strings are converted with the platform's default encoding both ways, and checked
 * RecordStoreExceptions leave undeclared through App.rethrow.
 */
import javax.microedition.rms.RecordStore;

/**
 * One record store open at a time, its records read and written as strings.
 */
public final class RecordStoreHelper {
    private static RecordStore store;

    /**
     * A second open replaces the static handle without closing the store opened earlier.
     */
    public static void open(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }

    public static int size() {
        try {
            return store.getNumRecords();
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }

    public static String read(int id) {
        try {
            // RMS record ids start at 1; an id with no record throws InvalidRecordIDException,
            // which is passed on.
            return new String(store.getRecord(id));
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }

    public static void write(String value, int id) {
        try {
            byte[] data = value.getBytes();
            store.setRecord(id, data, 0, data.length);
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }

    public static void append(String value) {
        try {
            byte[] data = value.getBytes();
            // addRecord assigns the next id, so records appended to an empty store get ids 1, 2
            // and so on, which read(id) then uses.
            store.addRecord(data, 0, data.length);
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }

    public static void close() {
        try {
            store.closeRecordStore();
        } catch (Throwable thrown) {
            throw App.rethrow(thrown);
        }
    }
}
