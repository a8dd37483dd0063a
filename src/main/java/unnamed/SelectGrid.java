/*
 * Holds a grid of short ids plus an optional flat byte array with extraSize bytes per entry. The
 * selected cell is at currentRow and column groupIndex*columnGroupSize+currentColumn, so columns
 * can be paged in groups. Readers treat -1 as an empty cell. When there are no extra bytes and no
 * load is in progress, they also hide ids whose DataLoader column 0 value lies in 301..399 and
 * whose column 5 value exceeds the hero's level. loadFromResource fills one row from a resource
 * file.
 */
package unnamed;

import java.io.DataInputStream;

public final class SelectGrid {
    public short startIndex;
    public short endIndex;
    public short stride;
    public short offset;
    private short[][] selectData;
    private byte[] extraData;
    public byte extraSize = 0;
    public byte currentRow = 0;
    public byte rowCount = 0;
    public byte currentColumn = 0;
    public byte columnGroupSize = 0;
    public byte rowFlag = 0;
    public byte groupIndex = 0;
    public byte status = 0;
    public byte mode = 0;
    public byte level = 0;
    public byte kind = 0;
    public byte version = 0;
    public byte columns;
    public byte recordSize;
    public byte dataRows;

    /**
     * extraData holds extraSize*recordSize bytes, so recordSize entries can carry extras. With
     * extraSize 0 no array is made, and getExtra and setExtra skip it.
     */
    public SelectGrid(int rows, short cols, byte kind, byte extraSize, byte recordSize) {
        this.rowCount = 1;
        this.kind = kind;
        this.rowCount = (byte)rows;
        this.dataRows = (byte)rows;
        this.columns = (byte)cols;
        this.selectData = new short[rows][cols];
        this.extraSize = extraSize;
        this.recordSize = recordSize;
        if(extraSize != 0) {
            this.extraData = new byte[extraSize * recordSize];
        }

    }

    public final void release() {
        this.selectData = (short[][])null;
        this.extraData = null;
    }

    public final short getCurrentData() {
        try {
            short value;
            // e.g. group 2 of size 4 with currentColumn 1 reads column 9.
            if((value = this.selectData[this.currentRow][this.groupIndex * this.columnGroupSize + this.currentColumn]) == -1) {
                return -1;
            }

            // Entries of type 301..399 stay hidden until the hero reaches the required level
            short type;
            if(!GameCanvas.loading && this.extraSize == 0 && (type = DataLoader.getShortValue(value, 0)) > 300 && type < 400 && DataLoader.getShortValue(value, 5) > GameCanvas.hero.level) {
                return -1;
            }
        } catch (Exception e) {
            // If the exception came from the DataLoader lookups, the cell is returned unfiltered
            // by the read below.
            System.out.println((new StringBuffer()).append("getSelectData:").append(e.toString()).toString());
        }

        return this.selectData[this.currentRow][this.groupIndex * this.columnGroupSize + this.currentColumn];
    }

    /**
     * Same filtering as getCurrentData, but for an explicit row and column. An index of -1 returns
     * -1 without touching the grid.
     */
    public final short getSelectData(int row, int index) {
        try {
            short value;
            if(index == -1) {
                return -1;
            }

            if((value = this.selectData[row][index]) == -1) {
                return -1;
            }

            short type;
            if(!GameCanvas.loading && this.extraSize == 0 && (type = DataLoader.getShortValue(value, 0)) > 300 && type < 400 && DataLoader.getShortValue(value, 5) > GameCanvas.hero.level) {
                return -1;
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("getSelectData:Index=,").append(index).append(",").append(e.toString()).toString());
        }

        return this.selectData[row][index];
    }

    /**
     * Marks the selected cell empty with -1. Its extra bytes stay in place.
     */
    public final void clearCurrent() {
        this.selectData[this.currentRow][this.groupIndex * this.columnGroupSize + this.currentColumn] = (short)-1;
    }

    public final void clearSelect(int row, int index) {
        this.selectData[row][index] = (short)-1;
    }

    /**
     * Extras for an entry start at index*extraSize; e.g. extraSize 3, index 2, offset 1 reads byte
     * 7. Returns 0 for index -1, for a grid without extras, or after release.
     */
    public final byte getExtra(int index, int offset) {
        return index != -1 && this.extraSize > 0 && this.extraData != null?this.extraData[index * this.extraSize + offset]:0;
    }

    public final void setExtra(int index, int offset, byte value) {
        if(index != -1 && this.extraSize != 0) {
            this.extraData[index * this.extraSize + offset] = value;
        }
    }

    /**
     * Copies one entry's extraSize bytes into a new array; unlike getExtra, it has no check for -1
     * or null.
     */
    public final byte[] getExtraRow(int index) {
        byte[] row = new byte[this.extraSize];

        for(int i = 0; i < this.extraSize; ++i) {
            row[i] = this.extraData[index * this.extraSize + i];
        }

        return row;
    }

    /**
     * Stores value in the cell. When extra is given, its first extraSize bytes are copied into the
     * slot for extraIndex, so extra must hold at least that many.
     */
    public final void setRow(int row, int column, short value, short extraIndex, byte[] extra) {
        this.selectData[row][column] = value;
        if(extra != null) {
            for(int i = 0; i < this.extraSize; ++i) {
                this.extraData[extraIndex * this.extraSize + i] = extra[i];
            }
        }

    }

    // Little-endian 16-bit value
    public final short readShort(byte[] bytes) {
        short low = 0;
        short result;
        return result = (short)((low = (short)(bytes[0] & 255)) | (short)((bytes[1] & 255) << 8));
    }

    /**
     * Resource layout: a 2-byte little-endian count, one skipped byte, a version byte, then count
     * little-endian shorts written into the row from column 0. The count must not exceed the row's
     * column count. Errors are printed and keep the columns read so far.
     */
    public final void loadFromResource(String path, int row) {
        Object loader = new Object();

        try {
            byte[] buffer = new byte[2];
            DataInputStream stream;
            (stream = new DataInputStream(loader.getClass().getResourceAsStream(path))).readFully(buffer);
            short count = this.readShort(buffer);
            stream.read();
            this.version = (byte)stream.read();
            int index = 0;
            buffer = new byte[2];

            for(index = 0; index < count; ++index) {
                stream.readFully(buffer);
                this.selectData[row][index] = this.readShort(buffer);
            }

            stream.close();
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("LoadGod=name=").append(path).append(",").append(e.toString()).toString());
        }

        System.gc();
    }

}
