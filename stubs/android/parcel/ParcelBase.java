// Stand-in for AndroidX VersionedParcel: the base of ParcelBlockWriter.
package parcel;

import nodes.ParcelNode;

public abstract class ParcelBase {
    public final ParcelNode next;
    public final ParcelNode previous;
    public final ParcelNode parent;

    public ParcelBase(ParcelNode next, ParcelNode previous, ParcelNode parent) {
        this.next = next;
        this.previous = previous;
        this.parent = parent;
    }

    // A parcel over the current sub-range.
    public abstract ParcelBase createChild();

    // Moves to the block with this key; false when there is none.
    public abstract boolean seekKey(int key);

    // Starts writing a block with this key.
    public abstract void beginBlock(int key);
}
