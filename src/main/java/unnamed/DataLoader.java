/*
 * Loads a table from a bundled resource into static arrays and serves cell lookups by row and
 * column. loadData reads a four-byte size, then the rest of the file into rawData, and parses a
 * column count, one type byte per column, a row count and then every cell. Short cells go into
 * shortValues and string cells into stringValues, and columnIndex maps each table column to its
 * slot in the matching array. rawData is set to null after parsing, so the read helpers only have
 * data while loadData runs. All state is static and shared by every caller.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataLoader {
    /**
     * One type byte per column as read from the file: 1 marks a short column, any other value a
     * string column.
     */
    private static byte[] columnTypes;
    /**
     * Position of each column within its row of shortValues or stringValues, counted separately
     * per type; e.g. types [0,1,1,2] give indexes [0,0,1,1].
     */
    private static byte[] columnIndex;
    private static byte[] rawData;
    private static short[][] shortValues;
    private static String[][] stringValues;
    private static int columnCount;
    private static int rowCount;
    /**
     * Fixed byte widths in the file of type 0 and type 2 string cells.
     */
    private static byte shortStringLength = 20;
    private static byte longStringLength = 80;

    /**
     * rowCount is not reset, so getRowCount still reports the last loaded table.
     */
    public static final void clearData() {
        columnTypes = null;
        columnIndex = null;
        shortValues = (short[][])null;
        stringValues = (String[][])null;
    }

    public static final int getRowCount() {
        return rowCount;
    }

    public static final void loadData(String path) {
        // position is the read offset into rawData, which holds the file without its four size
        // bytes.
        int position = 0;
        Object loader = new Object();

        try {
            DataInputStream stream = new DataInputStream(loader.getClass().getResourceAsStream(path));
            // The first four bytes hold the total size including themselves
            rawData = new byte[4];
            stream.readFully(rawData);
            int totalSize;
            // rawData briefly holds the four size bytes so readInt can decode them. It is then
            // replaced by a buffer for the remaining totalSize-4 bytes; e.g. a size of 1000 reads
            // 996 more bytes.
            rawData = new byte[(totalSize = readInt(0)) - 4];
            stream.readFully(rawData);
            stream.close();
            columnCount = readShort(0);
            position = 2;
            columnTypes = new byte[columnCount];
            System.out.println((new StringBuffer()).append("cap:").append(columnCount).toString());
            columnIndex = new byte[columnCount];
            int stringCount = 0;
            int shortCount = 0;

            int row;
            for(int column = 0; column < columnCount; ++column) {
                columnTypes[column] = rawData[position];
                // Every type other than 1 gets a string slot here.
                if(columnTypes[column] != 1) {
                    columnIndex[column] = (byte)stringCount;
                    ++stringCount;
                } else {
                    columnIndex[column] = (byte)shortCount;
                    ++shortCount;
                }

                ++position;
            }

            rowCount = readShort(position);
            shortValues = new short[rowCount][shortCount];
            stringValues = new String[rowCount][stringCount];
            position += 2;

            // Cells are stored row by row with no separators, so position advances by each cell's
            // fixed width. A row of types [0,1,2] takes 20+2+80 = 102 bytes.
            for(row = 0; row < rowCount; ++row) {
                for(int column = 0; column < columnCount; ++column) {
                    // Column type: 0 = short string, 1 = short value, 2 = long string
                    switch(columnTypes[column]) {
                        case 0:
                            stringValues[row][columnIndex[column]] = readString(position, shortStringLength).trim();
                            position += shortStringLength;
                            break;
                        case 1:
                            shortValues[row][columnIndex[column]] = readShort(position);
                            position += 2;
                            break;
                        case 2:
                            stringValues[row][columnIndex[column]] = readString(position, longStringLength).trim();
                            position += longStringLength;
                    }
                }
            }

            // Dropping the raw buffer and requesting collection frees the file bytes once all
            // values are parsed.
            rawData = null;
            System.gc();
        } catch (Exception e) {
            // A failure leaves the arrays built so far, possibly partly filled.
            System.out.println((new StringBuffer()).append("LoadData:").append(e.toString()).toString());
            e.printStackTrace();
        }

    }

    /**
     * A row of -1 or a short column gives the string "-1" instead of a cell.
     */
    public static final String getStringValue(int row, int column) {
        return row != -1 && columnTypes[column] != 1?stringValues[row][columnIndex[column]]:String.valueOf(-1);
    }

    /**
     * A row of -1 or a string column gives -1.
     */
    public static final short getShortValue(int row, int column) {
        return row != -1 && columnTypes[column] == 1?shortValues[row][columnIndex[column]]:-1;
    }

    public static final void setShortValue(int row, int column, short value) {
        shortValues[row][columnIndex[column]] = value;
    }

    /**
     * Linear search of a short column, starting at startRow (negative values are clamped to 0),
     * for the first row equal to value. Returns -1 for a string column, when no row matches, or on
     * an exception such as a column out of range.
     */
    public static final short findRow(int column, short value, int startRow) {
        int row = 0;

        try {
            if(columnTypes[column] != 1) {
                return -1;
            }

            if(startRow < 0) {
                startRow = 0;
            }

            for(row = startRow; row < rowCount; ++row) {
                if(shortValues[row][columnIndex[column]] == value) {
                    return (short)row;
                }
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("RowIndex:").append(e.toString()).append(",aCol=").append(column).append(",aName:").append(value).toString());
        }

        return -1;
    }

    /**
     * Decodes length bytes of rawData at offset as UTF-8 and trims surrounding whitespace and
     * control characters. Returns the empty string on failure.
     */
    public static final String readString(int offset, int length) {
        String text = "";

        try {
            byte[] bytes = new byte[length];

            for(int i = 0; i < length; ++i) {
                bytes[i] = rawData[offset + i];
            }

            text = new String(bytes, "UTF-8");
            return text.trim();
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("getString:").append(e.toString()).toString());
            return text;
        }
    }

    // Little-endian 16-bit value
    public static final short readShort(int offset) {
        // Low byte first; e.g. bytes 0x34, 0x12 give 0x1234. Values above 0x7FFF come out negative
        // after the cast to short.
        short low = 0;
        short result;
        return result = (short)((low = (short)(rawData[offset] & 255)) | (short)((rawData[offset + 1] & 255) << 8));
    }

    // Little-endian 32-bit value
    public static final int readInt(int offset) {
        // Each byte is masked with 255 so its sign does not spill into higher bits; e.g. bytes
        // 0x10, 0, 0, 0 give 16.
        int byte3 = 0;
        int upper2 = 0;
        int upper3 = 0;
        int value = 0;
        int result;
        return result = value = (upper3 = (upper2 = (byte3 = (rawData[offset + 3] & 255) << 24) | (rawData[offset + 2] & 255) << 16) | (rawData[offset + 1] & 255) << 8) | rawData[offset] & 255;
    }
}
