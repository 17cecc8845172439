package com.ss.union.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Read-only byte string backed by the byte arrays of a buffer's segments, which are referenced as
 * they are rather than merged into one array. Every read locates bytes through directory.
 */
final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    // First half: cumulative end offset of each segment; second half: start position inside each segment.
    final transient int[] directory;

    /**
     * Captures the first byteCount bytes of buffer. The first loop only counts segments to size
     * the arrays, and the second fills them. Example: segments pos 5/limit 10 and pos 0/limit 8
     * with byteCount 10 give directory [5, 10, 5, 0].
     */
    SegmentedByteString(Buffer2 buffer, int byteCount) {
        super((byte[]) null);
        Util.checkOffsetAndCount(buffer.size, 0, (long) byteCount);
        int offset = 0;
        int segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            // Every segment in the chain must hold at least one byte.
            if (s.limit == s.pos) throw new AssertionError("s.limit == s.pos");
            offset += s.limit - s.pos;
            ++segmentCount;
        }
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            this.segments[segmentCount] = s.data;
            offset += s.limit - s.pos;
            // Clamp the end of the last segment to byteCount.
            offset = (offset > byteCount) ? byteCount : offset;
            this.directory[segmentCount] = offset;
            this.directory[this.segments.length + segmentCount] = s.pos;
            // This string now references the segment's array, so the segment is flagged shared.
            s.shared = true;
            ++segmentCount;
        }
    }

    /**
     * Finds the first segment whose end offset is greater than pos. Example: with ends [5, 10],
     * pos 4 searches 5 and finds index 0; pos 5 searches 6, misses, and ~i gives 1.
     */
    private int segmentIndex(int pos) {
        int i = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    @Override
    public String utf8() {
        // This and the other delegating methods copy all bytes into a flat ByteString on each
        // call, so each call costs time proportional to size().
        return this.toByteString().utf8();
    }

    @Override
    public String string(Charset charset) {
        return this.toByteString().string(charset);
    }

    @Override
    public ByteString toAsciiLowercase() {
        return this.toByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return this.toByteString().toAsciiUppercase();
    }

    @Override
    public String base64Url() {
        return this.toByteString().base64Url();
    }

    @Override
    public String base64() {
        return this.toByteString().base64();
    }

    @Override
    public String hex() {
        return this.toByteString().hex();
    }

    @Override
    public ByteString md5() {
        return this.toByteString().md5();
    }

    @Override
    public ByteString sha1() {
        return this.toByteString().sha1();
    }

    @Override
    public ByteString sha256() {
        return this.toByteString().sha256();
    }

    @Override
    public ByteString hmacSha1(ByteString key) {
        return this.toByteString().hmacSha1(key);
    }

    @Override
    public ByteString hmacSha256(ByteString key) {
        return this.toByteString().hmacSha256(key);
    }

    @Override
    public ByteString substring(int beginIndex) {
        return this.toByteString().substring(beginIndex);
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return this.toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public byte getByte(int pos) {
        // The last end offset is the total size, so pos must be in [0, size()).
        Util.checkOffsetAndCount((long) this.directory[this.segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        int segmentOffset = (segment == 0) ? 0 : this.directory[segment - 1];
        int[] dir = this.directory;
        byte[][] segs = this.segments;
        int segmentPos = dir[segs.length + segment];
        // Example: with directory [5, 10, 5, 0], pos 7 falls in segment 1 with segmentOffset 5 and
        // segmentPos 0, so it reads index 2.
        return segs[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int segmentOffset = 0;
        int i = 0;

        for (int s = this.segments.length; i < s; ++i) {
            int byteCount = this.directory[i] - segmentOffset;
            System.arraycopy(this.segments[i], this.directory[s + i], result, segmentOffset, byteCount);
            segmentOffset += byteCount;
        }

        return result;
    }

    @Override
    byte[] internalArray() {
        // Returns a fresh copy on every call.
        return this.toByteArray();
    }

    @Override
    void write(Buffer2 buffer) {
        int s = 0;

        int i = 0;

        for (int p = this.segments.length; s < p; ++s) {
            int pos = this.directory[p + s];
            int limit = this.directory[s];
            // The new segments reuse this string's arrays, with shared set and owner cleared. i
            // holds the previous segment's end offset, so each one spans limit - i bytes.
            Segment segment = new Segment(this.segments[s], pos, pos + limit - i, true, false);
            if (buffer.head == null) {
                // An empty buffer gets a one-element circular list. Otherwise the segment is
                // pushed after the current tail, head.prev.
                segment.prev = segment.next = segment.prev = segment.next = segment;
                buffer.head = segment.prev = segment;
            } else {
                buffer.head.prev.push(segment);
            }

            i = limit;
        }

        // After the loop i equals size().
        buffer.size += i;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out == null");
        } else {
            int s = 0;

            int i = 0;

            for (int p = this.segments.length; s < p; ++s) {
                int pos = this.directory[p + s];
                int limit = this.directory[s];
                out.write(this.segments[s], pos, limit - i);
                i = limit;
            }

        }
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Only this string's bounds are checked here. The other string's bounds are left to its
        // own rangeEquals.
        if (offset >= 0 && offset <= this.size() - byteCount) {
            int segmentIndex = this.segmentIndex(offset);

            for (int segmentOffset = 0; byteCount > 0; ++segmentIndex) {
                segmentOffset = segmentIndex == 0 ? 0 : this.directory[segmentIndex - 1];
                // This simplifies to directory[segmentIndex] - offset, the bytes left in the
                // current segment, capped at byteCount.
                int byteCountInSegment = Math.min(byteCount, this.directory[segmentIndex] - segmentOffset + segmentOffset - offset);
                int segmentPos = this.directory[this.segments.length + segmentIndex] + offset - segmentOffset;
                if (!other.rangeEquals(otherOffset, this.segments[segmentIndex], segmentPos, byteCountInSegment)) {
                    return false;
                }

                offset += byteCountInSegment;
                otherOffset += byteCountInSegment;
                byteCount -= byteCountInSegment;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Both ranges must lie inside their arrays. Otherwise the result is false, with no
        // exception.
        if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int segmentIndex = this.segmentIndex(offset);

            for (int segmentOffset = 0; byteCount > 0; ++segmentIndex) {
                segmentOffset = segmentIndex == 0 ? 0 : this.directory[segmentIndex - 1];
                int byteCountInSegment = Math.min(byteCount, this.directory[segmentIndex] - segmentOffset + segmentOffset - offset);
                int segmentPos = this.directory[this.segments.length + segmentIndex] + offset - segmentOffset;
                if (!Util.arrayRangeEquals(this.segments[segmentIndex], segmentPos, other, otherOffset, byteCountInSegment)) {
                    return false;
                }

                offset += byteCountInSegment;
                otherOffset += byteCountInSegment;
                byteCount -= byteCountInSegment;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int indexOf(byte[] other, int fromIndex) {
        return this.toByteString().indexOf(other, fromIndex);
    }

    @Override
    public int lastIndexOf(byte[] other, int fromIndex) {
        return this.toByteString().lastIndexOf(other, fromIndex);
    }

    @Override
    public ByteBuffer asByteBuffer() {
        return ByteBuffer.wrap(this.toByteArray()).asReadOnlyBuffer();
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed. A hash that really is 0 is recomputed on every call.
        int result = this.hash;
        if (result != 0) {
            return result;
        } else {
            result = 1;
            int segmentOffset = 0;
            int s = 0;

            // Walks the bytes in order with multiplier 31, so the result does not depend on how
            // the bytes are split across segments.
            for (int p = this.segments.length; s < p; ++s) {
                byte[] segment = this.segments[s];
                int segmentPos = this.directory[p + s];
                int limit = this.directory[s];
                int end = limit - segmentOffset + segmentPos;
                for (int i = segmentPos; i < end; ++i) {
                    result = 31 * result + segment[i];
                }
                segmentOffset = limit;
            }

            return this.hash = result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            // Sizes are compared first, so rangeEquals is only asked to cover the full length of
            // both strings.
            return o instanceof ByteString && ((ByteString) o).size() == this.size() && this.rangeEquals(0, (ByteString) o, 0, this.size());
        }
    }

    @Override
    public String toString() {
        return this.toByteString().toString();
    }

    private Object toObject() {
        return this.toByteString();
    }

    private ByteString toByteString() {
        return new ByteString(this.toByteArray());
    }
}
