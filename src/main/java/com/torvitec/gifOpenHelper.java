/*
 * Decodes a GIF entirely in memory and keeps every frame as a ready bitmap. read buffers the whole
 * stream into mData, and decode walks its blocks through the shared cursor mPos, which every read
 * helper advances. A graphic control extension sets the disposal and the transparent index for the
 * next image only. Each image is LZW-decoded and painted onto one canvas that persists across
 * frames, so later frames draw over earlier ones. Width and height are the logical screen size and
 * stay 0 until a header has been read.
 */
package com.torvitec;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF decoder behind TypegifView: read() decodes every frame into a full-size bitmap (frames are
 * composed with their disposal and transparency), nextBitmap() steps through them in a loop.
 */
public class gifOpenHelper {
	private byte[] mData;
	/**
	 * Cursor into mData; every read helper advances it, so the call order must follow the file
	 * layout.
	 */
	private int mPos;
	private int mWidth = 0;
	private int mHeight = 0;
	private int[] mGlobalTable;
	private int mBgIndex;
	private List<Bitmap> mFrames = new ArrayList<Bitmap>();
	/**
	 * Index of the frame last returned; it starts at 0, so the first nextBitmap call gives frame
	 * 1.
	 */
	private int mCurFrame = 0;

	public void read(InputStream is) {
		mFrames.clear();
		mCurFrame = 0;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads to the end, since decode needs all the bytes at once.
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			is.close();
			mData = bos.toByteArray();
			mPos = 0;
			decode();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// a cut or broken file keeps the frames decoded so far
			e.printStackTrace();
		}
	}

	public Bitmap getImage() {
		// Null before read or when no frame was decoded.
		return mFrames.isEmpty() ? null : mFrames.get(0);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Bitmap nextBitmap() {
		if (mFrames.isEmpty())
			return null;
		// With 3 frames, successive calls return frames 1, 2, 0, 1 and so on.
		mCurFrame = (mCurFrame + 1) % mFrames.size();
		return mFrames.get(mCurFrame);
	}

	private int readByte() {
		// The mask turns the signed byte into 0..255. Reading past the end throws, which read
		// catches and then keeps the frames decoded so far.
		return mData[mPos++] & 0xff;
	}

	private int readShort() {
		// Little-endian: the bytes 0x40 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int size;
		// Each sub-block is prefixed by its length, and a zero length ends the chain.
		while ((size = readByte()) != 0) {
			bos.write(mData, mPos, size);
			mPos += size;
		}
		return bos.toByteArray();
	}

	private void decode() {
		if (!new String(mData, 0, 3).equals("GIF"))
			return;
		// Skips the 6-byte signature and version.
		mPos = 6;
		mWidth = readShort();
		mHeight = readShort();
		int packed = readByte();
		mBgIndex = readByte();
		// The pixel aspect ratio byte is skipped.
		readByte();
		if ((packed & 0x80) != 0)
			mGlobalTable = readColorTable(2 << (packed & 7));

		int[] canvas = new int[mWidth * mHeight];
		// These apply only to the image that follows a graphic control extension and are reset
		// after it.
		int dispose = 0, transIndex = -1;
		// Any other block code, including the trailer, stops decoding.
		while (mPos < mData.length) {
			int code = readByte();
			if (code == 0x21) {
				int label = readByte();
				byte[] block = readSubBlocks();
				if (label == 0xf9 && block.length >= 4) {
					// The disposal method sits in bits 2 to 4 of the packed byte; block[3] holds
					// the transparent index when bit 0 is set.
					dispose = (block[0] >> 2) & 7;
					transIndex = ((block[0] & 1) != 0) ? (block[3] & 0xff) : -1;
				}
			} else if (code == 0x2c) {
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				packed = readByte();
				// A local table applies to this image only; otherwise the global one is used.
				int[] table = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : mGlobalTable;
				int minCodeSize = readByte();
				byte[] pixels = decodeLzw(minCodeSize, readSubBlocks(), iw * ih);
				// The canvas is copied before drawing so that disposal 3 can restore it
				// afterwards.
				int[] previous = (dispose == 3) ? canvas.clone() : null;
				boolean interlaced = (packed & 0x40) != 0;
				// Interlaced rows come in four passes: from 0 step 8, from 4 step 8, from 2 step
				// 4, from 1 step 2. With ih = 10, decoded rows 0 to 9 land on rows 0, 8, 4, 2, 6,
				// 1, 3, 5, 7, 9.
				int pass = 0, step = interlaced ? 8 : 1, row = 0;
				for (int i = 0; i < ih; i++) {
					int y = iy + row;
					for (int x = 0; x < iw && y < mHeight; x++) {
						int index = pixels[i * iw + x] & 0xff;
						// Transparent pixels keep what the canvas already had; the bounds checks
						// clip an image that reaches past the screen.
						if (index != transIndex && ix + x < mWidth && table != null && index < table.length)
							canvas[y * mWidth + ix + x] = table[index];
					}
					row += step;
					while (interlaced && row >= ih && pass < 3) {
						pass++;
						row = (pass == 1) ? 4 : (pass == 2) ? 2 : 1;
						step = (pass == 1) ? 8 : (pass == 2) ? 4 : 2;
					}
				}
				// createBitmap copies the int array, so later canvas changes do not alter frames
				// already stored.
				mFrames.add(Bitmap.createBitmap(canvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));
				if (dispose == 2) {
					// Disposal 2 clears the image area to the background colour, or to transparent
					// 0 when the frame used transparency or there is no usable global table.
					int bg = (transIndex == -1 && mGlobalTable != null && mBgIndex < mGlobalTable.length) ? mGlobalTable[mBgIndex] : 0;
					for (int y = iy; y < iy + ih && y < mHeight; y++)
						for (int x = ix; x < ix + iw && x < mWidth; x++)
							canvas[y * mWidth + x] = bg;
				} else if (dispose == 3) {
					canvas = previous;
				}
				dispose = 0;
				transIndex = -1;
			} else {
				break;
			}
		}
	}

	private static byte[] decodeLzw(int minCodeSize, byte[] data, int npix) {
		byte[] out = new byte[npix];
		// With minCodeSize 8, clear is 256, end-of-information is 257, codes start 9 bits wide and
		// the first new entry is 258.
		int clear = 1 << minCodeSize, eoi = clear + 1;
		int codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1, next = clear + 2;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		int old = -1, datum = 0, bits = 0, pos = 0, op = 0;
		byte first = 0;
		while (op < npix) {
			// Bits are gathered least significant first. When the data runs out, the pixels
			// decoded so far are returned and the rest stay 0.
			while (bits < codeSize) {
				if (pos >= data.length)
					return out;
				datum |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == eoi)
				break;
			// The first code after a clear is emitted directly and builds no entry.
			if (old == -1) {
				first = suffix[code];
				out[op++] = first;
				old = code;
				continue;
			}
			int in = code, sp = 0;
			// A code not yet in the table stands for the previous string plus its own first byte.
			if (code >= next) {
				stack[sp++] = first;
				code = old;
			}
			// Walks the prefix chain pushing suffixes, so the string comes out reversed and is
			// popped in order below.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = first;
				next++;
				// The width grows when next reaches a power of two: at 9 bits, next hitting 512
				// switches to 10 bits; it never exceeds 12 bits.
				if ((next & codeMask) == 0 && next < 4096) {
					codeSize++;
					codeMask = (1 << codeSize) - 1;
				}
			}
			old = in;
			// The op < npix check keeps an over-long string from writing past the output.
			while (sp > 0 && op < npix)
				out[op++] = stack[--sp];
		}
		return out;
	}
}
