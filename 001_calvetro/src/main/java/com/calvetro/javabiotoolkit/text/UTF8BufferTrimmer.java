package com.calvetro.javabiotoolkit.text;

import java.nio.ByteBuffer;

public class UTF8BufferTrimmer {

	/**
	 * Drops a UTF-8 sequence cut off at the end of the buffer (between position and limit) by
	 * lowering the limit, so the buffer decodes whole characters only.
	 *
	 * @return the number of bytes dropped, to be read again with the next buffer
	 */
	public static int endTrimUTF8Characters(ByteBuffer buffer) {
		int limit = buffer.limit();
		// look back over at most 3 continuation bytes (10xxxxxx) for the lead byte
		for (int i = limit - 1; i >= buffer.position() && i >= limit - 4; i--) {
			int b = buffer.get(i) & 0xFF;
			if ((b & 0xC0) == 0x80)
				continue;
			int length = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
			if (limit - i < length) {
				buffer.limit(i);
				return limit - i;
			}
			return 0;
		}
		return 0;
	}
}
