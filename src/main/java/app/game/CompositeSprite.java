/*
 * Draws a map block as layered sprite cells from packed arrays that MapData.toComposite hands
 * over. drawWith first picks a base or alternate sprite id for each part from its state word, then
 * drawLayers unpacks every cell of the chosen frame and draws it through the shared activeFrames
 * table, mirroring when flipped. advanceFrame steps a two-entry animation state, and the getters
 * read bit fields from the two words each frame keeps in frames.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class CompositeSprite {

	public static Sprite[] activeFrames;
	byte[] buffer;
	/**
	 * Sprite id chosen for each part by drawWith; drawLayers draws its cells through these
	 * entries.
	 */
	public short[] spriteIndices;
	short[] defaultIndices;
	public short partCount;
	public short[] baseIds;
	short[][] subIds;
	public short[][] altIds;
	short intCount;
	int[] packedCells;
	short stepCount;
	byte[] paletteIndices;
	byte[] cellCounts;
	short[] cellStarts;
	short indexCount;
	int[] cells;
	public short nameCount;
	byte[] pixelData;
	public byte[] repeats;
	public short[] lookup;
	short pairCount;
	public short[] frames;
	short rangeCountA;
	short rangeCountB;
	short[] extrasA;
	short[] extrasB;
	short recordCount;
	/**
	 * Reused buffer returned by getPartRange, so each call overwrites the previous result.
	 */
	private short[] tempValues = new short[4];
	private short[] spare = new short[4];

	public final void drawPart(Graphics graphics, int group, short[] states, int x, int y) {
		drawWith(graphics, group, states[0], x, y, false, null);
	}

	public final void advanceFrame(short index, short[] state) {
		// state[1] counts ticks and state[0] is the frame; a frame lasts bits 10 to 14 of its
		// first word, so a word of 0x0C05 lasts 3 ticks, and the frame wraps to 0 at
		// repeats[index].
		state[1]++;
		if (state[1] >= (frames[lookup[index] + (state[0] << 1)] >> 10 & 0x1F)) {
			state[1] = 0;
			state[0]++;
			if (state[0] >= repeats[index]) {
				state[0] = 0;
			}
		}
	}

	public final void markUsedBits(long[] bits) {
		for (int i = 0; i < baseIds.length; i++) {
			// Sets bit id%64 of long id/64, so id 70 sets bit 6 of bits[1]; base and alternate ids
			// are both marked.
			bits[baseIds[i] / 64] |= 1L << (baseIds[i] % 64);
			for (int j = 0; j < altIds[i].length; j++) {
				bits[altIds[i][j] / 64] |= 1L << (altIds[i][j] % 64);
			}
		}
	}

	public final int[] draw(Graphics graphics, int group, int index, int x, int y, boolean flip) {
		return drawWith(graphics, group, index, x, y, flip, defaultIndices);
	}

	public final int[] drawWith(Graphics graphics, int group, int index, int x, int y, boolean flip, short[] states) {
		if (states == null) {
			states = defaultIndices;
		}
		for (int partIndex = 0; partIndex < states.length; partIndex++) {
			// The high byte selects the sprite, 0 for the base id and n for altIds[part][n-1], and
			// the low byte is the frame; state 0x0203 picks altIds[part][1] with frame 3.
			int level = states[partIndex] >> 8 & 0xFF;
			int frame = states[partIndex] & 0xFF;
			short sprIndex;
			if (level == 0) {
				sprIndex = baseIds[partIndex];
			} else {
				short[] alt = altIds[partIndex];
				level--;
				sprIndex = alt[level];
			}
			spriteIndices[partIndex] = sprIndex;
			activeFrames[spriteIndices[partIndex]].applyFrom(activeFrames[baseIds[partIndex]], frame);
		}
		return drawLayers(graphics, group, index, x, y, flip);
	}

	public final short[] copyState() {
		// Created lazily as zeros, meaning base sprite and frame 0 for every part; callers get a
		// copy they can change without touching the defaults.
		if (defaultIndices == null) {
			defaultIndices = new short[partCount];
		}
		short[] copy = new short[partCount];
		System.arraycopy(defaultIndices, 0, copy, 0, partCount);
		return copy;
	}

	public final short[] getPartRange(int group, int index) {
		// The low 10 bits index paletteIndices in pairs; the second byte, unsigned, times 4 is an
		// offset into extrasB. Frame 3 with paletteIndices[7] of 2 copies extrasB[8..11].
		int frameWord = frames[lookup[group] + (index << 1)] & 0x3FF;
		int paletteOffset = (paletteIndices[(frameWord << 1) + 1] & 0xFF) << 2;
		System.arraycopy(extrasB, paletteOffset, tempValues, 0, 4);
		return tempValues;
	}

	public final int getPriority(int group, int index) {
		return frames[lookup[group] + ((index << 1) + 1)] & 0xF;
	}

	/**
	 * Drops only the data arrays; the lookup table, part ids and sprite index arrays stay, and
	 * MapData keeps its own references to all of them.
	 */
	public final void release() {
		packedCells = null;
		paletteIndices = null;
		cellCounts = null;
		cells = null;
		pixelData = null;
		repeats = null;
		frames = null;
		extrasA = null;
		extrasB = null;
		buffer = null;
	}

	public final int[] drawLayers(Graphics graphics, int group, int index, int x, int y, boolean flip) {
		int offY;
		Sprite sprite;
		int cellIndex, packIndex, cellX, cellY, transform;
		int frameBase = frames[lookup[group] + (index << 1)] & 0x3FF;
		for (int cell = 0; cell < cellCounts[frameBase]; cell++) {
			cellIndex = cellStarts[frameBase] + cell;
			// A cell packs the pack index in bits 18 to 27, x in bits 9 to 17, y in bits 0 to 8
			// and the transform in bits 28 to 30.
			packIndex = cells[cellIndex] >> 18 & 0x3FF;
			cellX = cells[cellIndex] >> 9 & 0x1FF;
			cellY = cells[cellIndex] & 0x1FF;
			transform = cells[cellIndex] >> 28 & 0x7;
			// x and y are 9-bit signed values; setting the upper bits sign-extends them, so 0x1F0
			// becomes -16.
			if ((cellX & 0x100) != 0) {
				cellX |= -512;
			}
			offY = (cellY & 0x100) != 0 ? cellY | -512 : cellY;
			// The pack entry holds the sprite key in its high 16 bits and the frame in its low 16;
			// the loop below finds the part whose base id equals that key.
			int spriteKey = 0xFFFF & (packedCells[packIndex] >> 16);
			int spriteFrame = 0xFFFF & packedCells[packIndex];
			int part;
			for (part = 0; part < partCount && baseIds[part] != spriteKey; part++) {
			}
			sprite = activeFrames[spriteIndices[part]];
			// 水平翻转时换成镜像的变换方式，并镜像x偏移
			if (flip) {
				// 0 and 4, 2 and 5, 1 and 6, and 3 and 7 swap both ways.
				if (transform == 0) {
					transform = 4;
				} else if (transform == 4) {
					transform = 0;
				} else if (transform == 2) {
					transform = 5;
				} else if (transform == 5) {
					transform = 2;
				} else if (transform == 0x1) {
					transform = 0x6;
				} else if (transform == 0x6) {
					transform = 0x1;
				} else if (transform == 0x3) {
					transform = 0x7;
				} else if (transform == 0x7) {
					transform = 0x3;
				}
				if (transform == 0x1 || transform == 0x3 || transform == 0x6 || transform == 0x7) {
					// The quarter turns 1, 3, 6 and 7 use the frame height as the drawn width. For
					// example, x 10 with height 16 mirrors to -26.
					cellX = -cellX - sprite.frameHeight(spriteFrame);
				} else {
					cellX = -cellX - sprite.frameWidth(spriteFrame);
				}
			}
			sprite.drawFrame(graphics, spriteFrame, cellX + x, y + offY, transform);
		}
		return null;
	}

	public final int getLayer(int group, int index) {
		// Bits 12 to 15 of the same second word whose low 4 bits getPriority reads.
		return (frames[lookup[group] + ((index << 1) + 1)] & 0xF000) >> 12;
	}
}
