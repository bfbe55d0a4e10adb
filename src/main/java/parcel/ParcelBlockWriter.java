/*
 * Reads and writes a parcel as a sequence of keyed blocks, each starting with an int length and an
 * int key. beginBlock writes a block header and back-fills the length of the previous block.
 * seekKey walks headers forward from readOffset to find a key, and createChild makes a nested
 * writer over the current block's body with a deeper prefix.
 */
package parcel;

import nodes.ParcelNode;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelBlockWriter extends ParcelBase {
    public final Parcel parcel;
    public final SparseIntArray positions = new SparseIntArray();
    public final String prefix;

    public final int startOffset;
    public final int endOffset;

    public int readOffset;
    /**
     * Key from the header seekKey read last; -1 before any header has been read.
     */
    public int blockKey = -1;
    /**
     * The key of the block last begun; -1 means no block is open yet.
     */
    public int openBlockKey = -1;

    public ParcelBlockWriter(Parcel parcel, int startOffset, int endOffset, String prefix,
            ParcelNode next, ParcelNode previous, ParcelNode parent) {
        super(next, previous, parent);
        this.parcel = parcel;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        readOffset = startOffset;
        this.prefix = prefix;
    }

    @Override
    public final ParcelBlockWriter createChild() {
        final Parcel p = parcel;
        final int childStart = p.dataPosition();
        // Before any header has been read, the child inherits this writer's end; otherwise it ends
        // where the block just read ends.
        final int childEnd = readOffset == startOffset
                ? endOffset : readOffset;
        return new ParcelBlockWriter(
                p,
                childStart,
                childEnd,
                prefix + "  ",
                next,
                previous,
                parent
        );
    }

    @Override
    public final boolean seekKey(int requestedKey) {
        final Parcel p = parcel;

        // Each block starts with its length and its key; skip blocks until the key is found
        while (readOffset < endOffset) {
            final int currentKey = blockKey;
            if (currentKey == requestedKey) return true;
            // Keys are compared as decimal strings, so with a requested key of 9, a current key of
            // 10 does not stop the scan, because "10" sorts before "9".
            if (String.valueOf(currentKey).compareTo(
                    String.valueOf(requestedKey)) > 0) {
                return false;
            }

            p.setDataPosition(readOffset);

            final int blockLength = p.readInt();
            blockKey = p.readInt();
            // The length counts from the block start, header included, so readOffset lands on the
            // next header while the parcel sits just past this key.
            readOffset += blockLength;
        }

        return blockKey == requestedKey;
    }

    @Override
    public final void beginBlock(int blockKeyToWrite) {
        final int lastBlockKey = openBlockKey;
        final SparseIntArray blockStarts = positions;
        final Parcel p = parcel;

        // Fill in the length of the previous block now that its end is known
        if (lastBlockKey >= 0) {
            final int lastBlockStart = blockStarts.get(lastBlockKey);
            final int currentPosition = p.dataPosition();
            p.setDataPosition(lastBlockStart);
            // Example: for a block begun at 100 and a next block begun at 140, length 40 is
            // written at 100.
            p.writeInt(currentPosition - lastBlockStart);
            p.setDataPosition(currentPosition);
        }

        openBlockKey = blockKeyToWrite;
        final int newBlockStart = p.dataPosition();
        blockStarts.put(blockKeyToWrite, newBlockStart);

        // Length placeholder, patched when the next block begins
        p.writeInt(0);
        p.writeInt(blockKeyToWrite);
    }
}
