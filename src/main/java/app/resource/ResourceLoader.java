package app.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// ============================================================================
// Resource Loader - handles loading game assets from binary resource files
// ============================================================================
public final class ResourceLoader {
	
	// Resource storage
	private static String[] resourceNames;
	/**
	 * Parallel to resourceNames: each entry's start position and byte length within resourceData,
	 * filled from the index by loadResourceIndex and matched by seekEntry.
	 */
	private static int[] resourceOffsets;
	/**
	 * Byte length of each entry; seekEntry copies the matched value into chunkLength.
	 */
	private static int[] resourceSizes;
	/**
	 * The resource file's bytes, read again from its first byte, so the stored offsets also count
	 * the index bytes at the front.
	 */
	private static byte[] resourceData;

	// Current resource names for different types
	protected static String imageName;
	/**
	 * Set by loadMap and used by the next loadTiles, which looks up this name.
	 */
	protected static String tileName;
	/**
	 * Set by loadMap and used by loadSpriteData, which looks up this name.
	 */
	protected static String spriteName;
	
	// Loading state
	private static int dataLength;
	/**
	 * Used only as a handle for getClass().getResourceAsStream; no code here synchronizes on it.
	 */
	private static Object lock = new Object();
	private static InputStream stream;
	/**
	 * Shared read cursor into resourceData: seekEntry sets it to an entry's start and every loader
	 * advances it, so getNextSprite depends on where the previous call stopped.
	 */
	private static int readPos = 0;
	/**
	 * Byte length of the entry most recently found by seekEntry; loadImage passes it as the image
	 * data length.
	 */
	private static int chunkLength = 0;
	
	// ========================================================================
	// Core Resource Loading Methods
	// ========================================================================
	
	/**
	 * Main resource loader
	 */
	public static final void open(String resourcePath) {
		try {
			// Load resource index
			loadResourceIndex("/" + resourcePath);
			// The data is assumed to end where the last index entry ends; with an empty index the
			// -1 subscript throws, and the exception is only printed.
			dataLength = resourceOffsets[(resourceNames.length - 1)] + resourceSizes[(resourceNames.length - 1)];
			
			// Read resource data
			stream = lock.getClass().getResourceAsStream("/" + resourcePath);
			resourceData = new byte[dataLength];
			// readFully throws if the file is shorter than dataLength; the catch below leaves
			// resourceData allocated but partly filled.
			new DataInputStream(stream).readFully(resourceData, 0, dataLength);
			stream.close();
			stream = null;
		} catch (Exception e) {
			System.out.println("res init err: " + e.toString());
		}
	}
	
	/**
	 * Load map data from resources
	 */
	protected static final void loadMap(String mapName) {
		// Fixed 20-byte buffer for the space- or NUL-padded name fields that the trim in
		// bytesToString strips.
		byte[] temp = new byte[20];
		int layer = 0;
		int row = 0;
		int col = 0;
		try {
			if (seekEntry(mapName)) {
				// Three header bytes of the map entry are skipped unread.
				readPos += 2;
				readPos += 1;
				
				// Read tile name
				System.arraycopy(resourceData, readPos, temp, 0, 20);
				tileName = bytesToString(temp);
				readPos += 20;

				// Read sprite name
				System.arraycopy(resourceData, readPos, temp, 0, 20);
				spriteName = bytesToString(temp);
				readPos += 20;

				// Read map dimensions
				short layerCount = resourceData[(readPos++)];
				// Little-endian 16-bit value: bytes 0x2C 0x01 give 0x012C = 300; the high byte is
				// not masked, but the short cast drops its sign bits.
				short rowCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				short colCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				
				// initX and initY are single signed bytes.
				TileMap.initX = resourceData[(readPos++)];
				TileMap.initY = resourceData[(readPos++)];
				
				// Cells are stored layer by layer, then row by row, with the column index changing
				// fastest, matching the loop order below.
				TileMap.map = new byte[layerCount][rowCount][colCount];
				TileMap.cMap = new byte[rowCount][colCount];

				// Read layer data
				for (layer = 0; layer < TileMap.map.length; layer++) {
					for (row = 0; row < TileMap.map[0].length; row++) {
						for (col = 0; col < TileMap.map[0][0].length; col++) {
							TileMap.map[layer][row][col] = resourceData[(readPos++)];
						}
					}
				}

				// Read per-cell data
				for (row = 0; row < TileMap.map[0].length; row++) {
					for (col = 0; col < TileMap.map[0][0].length; col++) {
						TileMap.cMap[row][col] = resourceData[(readPos++)];
					}
				}
			}
			// Runs whether or not the entry was found.
			System.gc();
		} catch (Exception e) {
			System.out.println("Load map err: " + e.toString() + " MapName:" + mapName);
		}
	}
	
	/**
	 * Load tile data
	 */
	protected static final void loadTiles() {
		byte[] temp = new byte[20];
		try {
			if (seekEntry(tileName)) {
				// Skips one header byte before the image name.
				readPos++;
				
				// Read tile image name
				System.arraycopy(resourceData, readPos, temp, 0, 20);
				imageName = bytesToString(temp);
				// The suffix is added because seekEntry matches names exactly, so the index entry
				// for the image carries the full file name.
				imageName = imageName + ".png";
				readPos += 20;
				
				// Read tile properties
				TileMap.fTile = resourceData[(readPos++)];
				TileMap.fPos = resourceData[(readPos++)];
				TileMap.lTile = resourceData[(readPos++)];
				TileMap.frms = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				// Derived value, e.g. fPos 4 and lTile 3 give fAnim 12.
				TileMap.fAnim = TileMap.fPos * TileMap.lTile;
				
				// Read per-tile values (index 0 is unused)
				TileMap.anim = new short[TileMap.frms + 1];
				TileMap.tData = new byte[TileMap.frms + 1];
				for (int i = 1; i < TileMap.frms + 1; i++) {
					TileMap.anim[i] = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
					readPos += 2;
				}
				for (int i = 1; i < TileMap.frms + 1; i++) {
					TileMap.tData[i] = resourceData[(readPos++)];
				}
			}
		} catch (Exception e) {
			System.out.println("Load Tile Err:" + e.toString());
		}
	}
	
	/**
	 * Get image from current image name
	 */
	protected static final Image getImage() {
		// Needs loadTiles to have set imageName; otherwise the lookup fails and null is returned.
		return loadImage(imageName);
	}
	
	/**
	 * Load object data
	 */
	protected static final void loadObjects(String objectName) {
		byte[] temp = new byte[20];
		try {
			if (seekEntry(objectName)) {
				// Each record is 27 bytes: two shorts, two bytes, a 20-byte name and one more
				// byte.
				byte objectCount = resourceData[(readPos++)];
				ObjectTemplates.setObjectCount(objectCount);
				for (int i = 0; i < objectCount; i++) {
					short objectId = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
					readPos += 2;
					short variant = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
					readPos += 2;
					byte propertyA = resourceData[(readPos++)];
					byte propertyB = resourceData[(readPos++)];
					System.arraycopy(resourceData, readPos, temp, 0, 20);
					String spriteSet = bytesToString(temp);
					readPos += 20;
					byte propertyC = resourceData[(readPos++)];
					// variant is read as 16 bits but only its low byte is passed on.
					ObjectTemplates.addObject(i, objectId, (byte) variant, propertyA, propertyB, propertyC, spriteSet);
				}
			}
		} catch (Exception e) {
			System.out.println("load LoadOblFile error" + e.toString());
		}
	}
	
	/**
	 * Load sprite data
	 */
	protected static final byte[] loadSpriteData() {
		// Returned zero-filled when the entry is missing or the copy fails.
		byte[] spriteData = new byte[6];
		try {
			if (seekEntry(spriteName)) {
				// After two skipped bytes and the 6 copied ones, readPos is left at the first
				// sprite record for getNextSprite.
				readPos += 2;
				System.arraycopy(resourceData, readPos, spriteData, 0, 6);
				readPos += 6;
			}
		} catch (Exception e) {
			System.out.println("LoadSpriteInMap error" + e.toString());
		}
		return spriteData;
	}
	
	/**
	 * Get next sprite data
	 */
	protected static final byte[] getNextSprite() {
		// Copies 62 bytes from wherever readPos stands, without seeking, so calls must follow
		// loadSpriteData with no other lookup in between; past the end the array comes back
		// zero-filled.
		byte[] spriteData = new byte[62];
		try {
			System.arraycopy(resourceData, readPos, spriteData, 0, 62);
			readPos += 62;
		} catch (Exception e) {
			System.out.println("Get_NextSprite error" + e.toString());
		}
		return spriteData;
	}
	
	// ========================================================================
	// Image Loading Methods
	// ========================================================================
	
	/**
	 * Load image from resources
	 */
	public static final Image loadImage(String imageName) {
		Image resultImage = null;
		if (seekEntry(imageName)) {
			// The whole entry, chunkLength bytes from its start, is decoded; this call is outside
			// any try, so a decoding failure reaches the caller.
			resultImage = Image.createImage(resourceData, readPos, chunkLength);
		}
		return resultImage;
	}
	
	// ========================================================================
	// Animation Data Loading
	// ========================================================================
	
	/**
	 * Load module data
	 */
	protected static final short[] loadModule(String moduleName) {
		short[] moduleData = null;
		try {
			if (seekEntry(moduleName)) {
				// Skips the 20-byte name field at the start of the entry.
				readPos += 20;
				short moduleCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				// Four shorts per module: a count of 3 yields 12 values read from 24 bytes. Null
				// is returned if the entry is missing.
				moduleData = new short[moduleCount * 4];
				for (int i = 0; i < moduleCount * 4; i++) {
					moduleData[i] = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
					readPos += 2;
				}
			}
		} catch (Exception e) {
			System.out.println("LoadModule Err: " + e.toString() + moduleName);
		}
		return moduleData;
	}
	
	/**
	 * Load frame data
	 */
	protected static final byte[] loadFrames(String frameName) {
		byte[] frameBuffer = null;
		short length = 0;
		try {
			if (seekEntry(frameName)) {
				readPos += 20;
				short frameCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				// First pass: compute the output size
				length = (short)(frameCount * 3 + 2);
				for (int i = 0; i < frameCount; i++) {
					short moduleCount = resourceData[(readPos++)];
					length += moduleCount * 7;
					readPos += moduleCount * 7;
				}
				// Rewinds readPos to the entry's start for the copying pass; the first lookup
				// already succeeded, so the result is not checked.
				seekEntry(frameName);
				frameBuffer = new byte[length];
				readPos += 20;
				short frameCount2 = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				frameBuffer[0] = resourceData[readPos];
				frameBuffer[1] = resourceData[(readPos + 1)];
				readPos += 2;
				// Each frame header: 2-byte data offset and module count
				short currentOffset = (short)(frameCount2 * 3 + 2);
				for (int i = 0; i < frameCount2; i++) {
					short moduleCount = resourceData[(readPos++)];
					// Stores the offset little-endian: this byte is the low 8 bits, the next one
					// the high 8 bits.
					frameBuffer[(i * 3 + 2)] = ((byte)(currentOffset << 8 >> 8 & 0xFF));
					frameBuffer[(i * 3 + 3)] = ((byte)(currentOffset >> 8 & 0xFF));
					frameBuffer[(i * 3 + 4)] = ((byte) moduleCount);
					System.arraycopy(resourceData, readPos, frameBuffer, currentOffset, moduleCount * 7);
					readPos += moduleCount * 7;
					currentOffset += moduleCount * 7;
				}
			}
		} catch (Exception e) {
			System.out.println("LoadFrames Err: " + e.toString() + frameName);
		}
		return frameBuffer;
	}
	
	/**
	 * Load action data
	 */
	protected static final byte[] loadActions(String actionName) {
		byte[] actionBuffer = null;
		short length = 0;
		try {
			if (seekEntry(actionName)) {
				readPos += 20;
				short actionCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				// First pass: compute the output size
				length = (short)(actionCount * 8 + 2);
				for (int i = 0; i < actionCount; i++) {
					readPos += 20;
					short frameCount = resourceData[(readPos++)];
					length += frameCount * 12;
					// Each source action is a 20-byte name, a frame-count byte, 5 property bytes
					// and 22 bytes per frame; the name is already skipped above.
					readPos += frameCount * 22 + 5;
				}
				// Rewinds to the entry's start for the copying pass.
				seekEntry(actionName);
				actionBuffer = new byte[length];
				readPos += 20;
				short actionCount2 = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				actionBuffer[0] = resourceData[readPos];
				actionBuffer[1] = resourceData[(readPos + 1)];
				readPos += 2;
				// Each action header: 2-byte data offset, 5 bytes of properties, frame count
				short currentOffset = (short)(actionCount2 * 8 + 2);
				for (int i = 0; i < actionCount2; i++) {
					readPos += 20;
					short frameCount = resourceData[(readPos++)];
					actionBuffer[(i * 8 + 2)] = ((byte)(currentOffset << 8 >> 8 & 0xFF));
					actionBuffer[(i * 8 + 3)] = ((byte)(currentOffset >> 8 & 0xFF));
					System.arraycopy(resourceData, readPos, actionBuffer, i * 8 + 4, 5);
					readPos += 5;
					actionBuffer[(i * 8 + 9)] = ((byte) frameCount);
					// Each frame takes 22 source bytes, of which only the low byte of most 2-byte values is kept
					for (int j = 0; j < frameCount; j++) {
						// The first two source bytes are copied unchanged, then ten 2-byte values
						// are reduced to their first, low byte: 22 bytes in, 12 out.
						actionBuffer[(currentOffset + j * 12)] = resourceData[(readPos++)];
						actionBuffer[(currentOffset + j * 12 + 1)] = resourceData[(readPos++)];
						actionBuffer[(currentOffset + j * 12 + 2)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 3)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 4)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 5)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 6)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 7)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 8)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 9)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 10)] = resourceData[readPos];
						readPos += 2;
						actionBuffer[(currentOffset + j * 12 + 11)] = resourceData[readPos];
						readPos += 2;
					}
					currentOffset += frameCount * 12;
				}
			}
		} catch (Exception e) {
			System.out.println("LoadAction Err: " + e.toString() + actionName);
		}
		return actionBuffer;
	}
	
	/**
	 * Load sprite extensions
	 */
	public static final void loadSpriteExtensions(String extensionName) {
		int rowCount = 0;
		int columnCount = 0;
		// The lookup is outside the try, so calling this before open, or after close, throws to
		// the caller.
		if (seekEntry(extensionName)) {
			try {
				readPos += 20;
				// Both counts are read as signed 16-bit values before widening to int.
				rowCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;
				columnCount = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
				readPos += 2;

				// The previous table is released before the new one is allocated.
				ObjectTemplates.spriteExtensions = null;
				ObjectTemplates.spriteExtensions = new short[rowCount][columnCount];
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < columnCount; j++) {
						ObjectTemplates.spriteExtensions[i][j] = (short)((resourceData[(readPos + 1)] << 8) | resourceData[readPos] & 0xFF);
						readPos += 2;
					}
				}
			} catch (Exception e) {
				System.out.println("LoadSpriteExtentionProperties: " + e.toString());
			}
		}
	}
	
	// ========================================================================
	// Utility Methods
	// ========================================================================
	
	/**
	 * Find resource entry by name
	 */
	private static final boolean seekEntry(String resourceName) {
		boolean found = false;
		// Linear search in which the first matching name wins; on a miss, readPos and chunkLength
		// keep their earlier values.
		for (int i = 0; i < resourceNames.length; i++) {
			if (resourceNames[i].equals(resourceName)) {
				readPos = resourceOffsets[i];
				chunkLength = resourceSizes[i];
				found = true;
				break;
			}
		}
		if (!found) {
			System.out.println("Get File Error: " + resourceName + " Not Found.");
		}
		return found;
	}
	
	/**
	 * Load resource index from file
	 */
	private static final void loadResourceIndex(String indexFile) {
		try {
			Object dummyObject = new Object();
			// A missing file makes the first read fail; the exception is only printed and the
			// index arrays stay unset.
			DataInputStream inputStream = new DataInputStream(dummyObject.getClass().getResourceAsStream(indexFile));
			// One unsigned byte, so at most 255 entries; each entry is a 28-byte record of a
			// 20-byte name, a 4-byte offset and a 4-byte size.
			short resourceCount = (short)inputStream.read();
			resourceNames = new String[resourceCount];
			resourceOffsets = new int[resourceCount];
			resourceSizes = new int[resourceCount];
			
			for (int i = 0; i < resourceCount; i++) {
				resourceNames[i] = readString(inputStream, (byte) 20);
				resourceOffsets[i] = readInt(inputStream);
				resourceSizes[i] = readInt(inputStream);
			}
			inputStream.close();
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadResFile: " + e.toString() + indexFile);
		}
	}
	
	/**
	 * Read string from input stream
	 */
	private static String readString(DataInputStream inputStream, byte length) throws IOException {
		byte[] buffer = new byte[length];
		StringBuffer stringBuffer = new StringBuffer();
		inputStream.readFully(buffer);
		for (int i = 0; i < length; i++) {
			// Each signed byte is cast straight to char, so bytes above 127 become chars in the
			// U+FF80 to U+FFFF range; trim then strips padding of spaces or NULs.
			stringBuffer.append((char) buffer[i]);
		}
		return stringBuffer.toString().trim();
	}
	
	/**
	 * Read little-endian integer from input stream
	 */
	private static int readInt(DataInputStream inputStream) throws IOException {
		byte[] buffer = new byte[4];
		inputStream.readFully(buffer);
		// Little-endian: bytes 10 27 00 00 give 0x2710 = 10000.
		return (buffer[3] & 0xFF) << 24 | (buffer[2] & 0xFF) << 16 | (buffer[1] & 0xFF) << 8
				| buffer[0] & 0xFF;
	}
	
	/**
	 * Convert byte array to string
	 */
	private static String bytesToString(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer();
		// Same byte-to-char conversion as readString, applied to all 20 bytes of a copied name
		// field.
		for (int i = 0; i < bytes.length; i++) {
			stringBuffer.append((char) bytes[i]);
		}
		return stringBuffer.toString().trim();
	}
	
	/**
	 * Free all resources
	 */
	public static final void close() {
		// After this, every loader fails until open is called again.
		resourceNames = null;
		resourceOffsets = null;
		resourceSizes = null;
		imageName = null;
		tileName = null;
		spriteName = null;
		resourceData = null;
		try {
			System.gc();
			Thread.yield();
			// Blocks the calling thread for half a second; an interruption is only printed.
			Thread.sleep(500L);
		} catch (Exception e) {
			System.out.println("FreeRes Err: " + e.toString());
		}
	}
}
