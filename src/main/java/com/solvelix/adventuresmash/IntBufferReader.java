/*
 * Reads int values from a loaded data buffer and turns ranges of them into strings. runWith starts
 * a DataLoadTask that fills a new reader and reports to the callback. readInts and copyInts clamp
 * their ranges to the buffer size, and decodeString builds on copyInts to decode the values as
 * UTF-8 or ASCII.
 */
package com.solvelix.adventuresmash;

class IntBufferReader extends DataBuffer {
	public final IntBufferReader allocate(int byteCount) {
		if (!this.reserve(byteCount)) {
			StringUtils.fail("Allocate DataBuffer failed");
		}

		return this;
	}

	public final IntBufferReader reset() {
		return this;
	}

	public static void runWith(String filename, ValueCallback callback) {
		IntBufferReader buffer = (new IntBufferReader()).reset();
		(new DataLoadTask()).setup(buffer, filename, callback).start();
	}

	public final void readInts(int srcPosition, int[] dest, int destStart, int length) {
		int src = srcPosition;
		int destIndex = destStart;
		int i = length;
		// The length is cut to what both the source and the destination can hold. For example,
		// with size 10, srcPosition 8 and length 5, only two values are copied.
		if (srcPosition + length > this.size()) {
			i = this.size() - srcPosition;
		}

		if (destStart + i > StringUtils.arrayLength(dest)) {
			i = StringUtils.arrayLength(dest) - destStart;
		}

		for (int j = 0; j < i; ++j) {
			dest[destIndex + j] = this.readInt(src + j);
		}

	}

	public final int[] copyInts(int position, int count) {
		int length = count;
		if (position + count > this.size()) {
			length = this.size() - position;
		}

		int[] result = new int[length];
		this.readInts(position, result, 0, length);
		return result;
	}

	public final String decodeString(int position, int length, String encoding) {
		String result = "";
		if (encoding.compareTo("utf8") == 0) {
			int[] raw = this.copyInts(position, length);
			int rawLen = StringUtils.arrayLength(raw);
			int[] decoded = new int[rawLen];
			int outLen = 0;
			boolean invalid = false;
			int i = 0;

			while (i < rawLen) {
				// Only the low byte of each value counts. A 110xxxxx lead byte takes one
				// continuation byte and a 1110xxxx lead takes two. Any other byte with the top bit
				// set, such as a stray continuation byte or a four-byte lead, marks the input
				// invalid.
				int in = raw[i++] & 255;
				if ((in & 128) != 0) {
					int codePoint;
					if ((in & 224) == 192) {
						if (i >= rawLen || (raw[i] & 192) != 128) {
							invalid = true;
							break;
						}

						// Example: the bytes 0xC3 0xA9 give (3 << 6) | 41 = 233.
						codePoint = (in & 31) << 6;
						codePoint |= raw[i] & 63;
						++i;
						in = codePoint;
					} else {
						if ((in & 240) != 224) {
							invalid = true;
							break;
						}

						if (i + 1 >= rawLen || (raw[i] & 192) != 128 || (raw[i + 1] & 192) != 128) {
							invalid = true;
							break;
						}

						codePoint = (in & 15) << 12;
						codePoint |= (raw[i] & 63) << 6;
						codePoint |= raw[i + 1] & 63;
						i += 2;
						in = codePoint;
					}
				}

				decoded[outLen++] = in;
			}

			// Malformed UTF-8 falls back to the raw values
			if (invalid) {
				result = StringUtils.intsToString(raw);
			} else {
				// decoded was sized for one code point per byte, so it is trimmed when multibyte
				// sequences produced fewer.
				if (outLen < rawLen) {
					decoded = (int[]) StringUtils.copyRange(decoded, 0, outLen);
				}

				result = StringUtils.intsToString(decoded);
			}
		} else if (encoding.compareTo("ascii") == 0) {
			int[] raw = this.copyInts(position, length);

			for (int i = 0; i < StringUtils.arrayLength(raw); ++i) {
				raw[i] &= 255;
			}

			result = StringUtils.intsToString(raw);
		} else {
			// Any other encoding name is reported through StringUtils.fail, and result stays empty
			// in this method.
			StringUtils.fail("Invalid string encoding:" + encoding);
		}

		return result;
	}

	public final String decodeRest(int position, String encoding) {
		return this.decodeString(position, this.size() - position, encoding);
	}
}
