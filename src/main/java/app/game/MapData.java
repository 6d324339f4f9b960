/*
 * Loads selected map blocks and only the sprites they use from one resource stream. load reads the
 * block offset table, parses each requested block with readFrom and skips the rest by offset
 * difference, then reads the sprite offset table, marks used sprite ids in a bitset and reads or
 * skips each sprite. readFrom consumes fields in the file's exact order, each array preceded by
 * its count. toComposite hands the parsed arrays to one cached CompositeSprite for drawing.
 */
package app.game;

import java.io.DataInputStream;

public final class MapData {

	public static Sprite[] activeFrames;
	public short entryCount;
	protected short[] entryIds;
	protected short[][] firstGroups;
	protected short[][] secondGroups;
	protected short intCount;
	protected int[] intValues;
	protected short stepCount;
	protected byte[] pairBytes;
	protected byte[] flagBytes;
	protected short[] offsets;
	protected short indexCount;
	protected int[] indexes;
	protected short nameCount;
	protected byte[] nameBytes;
	protected byte[] dataBytes;
	protected short[] byteOffsets;
	protected short pairCount;
	protected short[] pairs;
	protected short rangeCountA;
	protected short rangeCountB;
	protected short[] rangesA;
	protected short[] rangesB;
	protected short recordCount;
	protected byte[] recordBytes;
	protected short[] sortedIds;
	protected short[] loadedFlags;

	private void readFrom(DataInputStream stream) throws Exception {
		// Reads one block; it must consume exactly the block's bytes for the later offset-based
		// skips in load to line up.
		entryCount = stream.readShort();
		entryIds = new short[entryCount];
		sortedIds = new short[entryCount];
		firstGroups = new short[entryCount][];
		secondGroups = new short[entryCount][];
		for (int i = 0; i < entryCount; i++) {
			entryIds[i] = stream.readShort();
			// sortedIds starts equal to entryIds; CompositeSprite.drawWith writes chosen ids into
			// this same array through spriteIndices.
			sortedIds[i] = entryIds[i];
		}
		for (int i = 0; i < entryCount; i++) {
			short count = stream.readShort();
			firstGroups[i] = new short[count];
			for (int j = 0; j < count; j++) {
				firstGroups[i][j] = stream.readShort();
			}
		}
		for (int i = 0; i < entryCount; i++) {
			// This size is a signed byte, unlike the short counts around it, so a group holds at
			// most 127 ids.
			byte groupSize = stream.readByte();
			secondGroups[i] = new short[groupSize];
			for (int j = 0; j < groupSize; j++) {
				secondGroups[i][j] = stream.readShort();
			}
		}
		intCount = stream.readShort();
		intValues = new int[intCount];
		for (int i = 0; i < intCount; i++) {
			intValues[i] = stream.readInt();
		}
		stepCount = stream.readShort();
		// Two bytes per step; offsets has one more entry than stepCount, like byteOffsets below.
		pairBytes = new byte[stepCount << 1];
		stream.readFully(pairBytes);
		flagBytes = new byte[stepCount];
		stream.readFully(flagBytes);
		offsets = new short[stepCount + 1];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = stream.readShort();
		}
		indexCount = stream.readShort();
		indexes = new int[indexCount];
		for (int i = 0; i < indexCount; i++) {
			indexes[i] = stream.readInt();
		}
		nameCount = stream.readShort();
		nameBytes = new byte[nameCount];
		stream.readFully(nameBytes);
		dataBytes = new byte[nameCount];
		stream.readFully(dataBytes);
		byteOffsets = new short[nameCount + 1];
		for (int i = 0; i < byteOffsets.length; i++) {
			byteOffsets[i] = stream.readShort();
		}
		pairCount = stream.readShort();
		// Two shorts per pair; below, ranges take four shorts each and records five bytes each.
		pairs = new short[pairCount << 1];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = stream.readShort();
		}
		rangeCountA = stream.readShort();
		rangeCountB = stream.readShort();
		rangesA = new short[rangeCountA << 2];
		rangesB = new short[rangeCountB << 2];
		for (int i = 0; i < rangesA.length; i++) {
			rangesA[i] = stream.readShort();
		}
		for (int i = 0; i < rangesB.length; i++) {
			rangesB[i] = stream.readShort();
		}
		recordCount = stream.readShort();
		recordBytes = new byte[recordCount * 5];
		stream.readFully(recordBytes);
		// On a fresh instance this is always null, so the default part states start as zeros.
		if (loadedFlags == null) {
			loadedFlags = new short[entryCount];
		}
	}

	private static void sortAscending(int[] values) {
		// In-place bubble sort that moves smaller values forward; it reorders the caller's array,
		// so {3, 1, 2} becomes {1, 2, 3}.
		for (int i = 1; i < values.length; i++) {
			for (int j = values.length - 1; j >= i; j--) {
				if (values[j] < values[j - 1]) {
					int temp = values[j - 1];
					values[j - 1] = values[j];
					values[j] = temp;
				}
			}
		}
	}

	// 在位图中标记本块用到的精灵编号
	private void markUsedBits(long[] bits) {
		// firstGroups ids are not marked; id 130 sets bit 2 of bits[2].
		for (int i = 0; i < entryIds.length; i++) {
			bits[entryIds[i] / 64] |= 1L << (entryIds[i] % 64);
			for (int j = 0; j < secondGroups[i].length; j++) {
				bits[secondGroups[i][j] / 64] |= 1L << (secondGroups[i][j] % 64);
			}
		}
	}

	// 加载整个地图块，地图块索引indices中的地图数据及该地图所需的精灵
	public static MapData[] load(String name, int[] indices, MapData[] maps, Sprite[] sprites) {
		DataInputStream stream = new DataInputStream(ImageLoader.openStream(name));
		// The stream is closed however the load ends.
		try (stream) {
			// One bit per sprite slot; 100 sprites need 100/64+1 = 2 longs.
			long[] usedBits = new long[sprites.length / 64 + 1];
			short blockCount = stream.readShort();
			short spriteCount = stream.readShort();
			// There are blockCount + 1 offsets, so block i has length
			// blockOffsets[i+1] - blockOffsets[i].
			int[] blockOffsets = new int[blockCount + 1];
			for (int i = 0; i < blockOffsets.length; i++) {
				blockOffsets[i] = stream.readInt();
			}
			// Blocks are read in stream order, so wanted indices must ascend to be matched in one
			// pass.
			sortAscending(indices);
			int wanted = 0;
			for (int block = 0; block < maps.length; block++) {
				// With indices {1, 4}, block 1 is read, wanted becomes 1, block 4 is read, and
				// blocks 0, 2, 3 and 5 are skipped.
				if (indices.length > 0 && block == indices[wanted]) {
					maps[block] = new MapData();
					maps[block].readFrom(stream);
					wanted++;
					// Clamping keeps indices[wanted] in range after the last wanted block.
					if (wanted >= indices.length - 1) {
						wanted = indices.length - 1;
					}
				} else if (block < blockCount) {
					stream.skipBytes(blockOffsets[block + 1] - blockOffsets[block]);
				}
			}
			// The sprite offset table is read from wherever the block loop leaves the stream.
			int[] spriteOffsets = new int[spriteCount + 1];
			for (int i = 0; i < spriteOffsets.length; i++) {
				spriteOffsets[i] = stream.readInt();
			}
			for (int i = 0; i < indices.length; i++) {
				// Every index must name a block that was read, or this entry is null.
				maps[indices[i]].markUsedBits(usedBits);
			}
			for (int i = 0; i < sprites.length && i < spriteOffsets.length - 1; i++) {
				// Unused sprites are skipped by the difference of their offsets, leaving their
				// array slot unchanged.
				if ((usedBits[i / 64] & 1L << (i % 64)) != 0L) {
					sprites[i] = Sprite.read(stream);
					if (Game.prepareSpritesOnLoad) {
						sprites[i].prepare();
					}
				} else {
					stream.skipBytes(spriteOffsets[i + 1] - spriteOffsets[i]);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, so maps comes back with whatever was filled before it.
			e.printStackTrace();
		}
		return maps;
	}

	private CompositeSprite composite;

	/**
	 * The same block as a CompositeSprite, which draws it; the arrays are shared, not copied.
	 */
	public final CompositeSprite toComposite() {
		if (composite == null) {
			// Built once; later calls return the same object.
			CompositeSprite c = composite = new CompositeSprite();
			c.partCount = entryCount;
			c.baseIds = entryIds;
			c.spriteIndices = sortedIds;
			c.subIds = firstGroups;
			c.altIds = secondGroups;
			c.intCount = intCount;
			c.packedCells = intValues;
			c.stepCount = stepCount;
			c.paletteIndices = pairBytes;
			c.cellCounts = flagBytes;
			c.cellStarts = offsets;
			c.indexCount = indexCount;
			c.cells = indexes;
			c.nameCount = nameCount;
			c.pixelData = nameBytes;
			c.repeats = dataBytes;
			c.lookup = byteOffsets;
			c.pairCount = pairCount;
			c.frames = pairs;
			c.rangeCountA = rangeCountA;
			c.rangeCountB = rangeCountB;
			c.extrasA = rangesA;
			c.extrasB = rangesB;
			c.recordCount = recordCount;
			c.buffer = recordBytes;
			c.defaultIndices = loadedFlags;
		}
		return composite;
	}

	/**
	 * The id must be one of entryIds. sortedIds holds the same values as entryIds, so a match
	 * returns activeFrames[id].
	 */
	protected final Sprite findSprite(int id) {
		int index;
		for (index = 0; index < entryCount && entryIds[index] != id; index++) {
		}
		return activeFrames[sortedIds[index]];
	}
}
