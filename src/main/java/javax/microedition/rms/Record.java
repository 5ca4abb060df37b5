package javax.microedition.rms;

/**
 * Одна запись хранилища: идентификатор и данные (хранится сам массив, без копии).
 */
final class Record {
    private final int id;
    private byte[] data;

    Record(int id, byte[] data) {
        this.id = id;
        // The array is kept without a copy, so the caller's later writes show in the record.
        this.data = data;
    }

    int getID() {
        return id;
    }

    byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    int getSize() {
        // Throws NullPointerException when data is null.
        return data.length;
    }
}
