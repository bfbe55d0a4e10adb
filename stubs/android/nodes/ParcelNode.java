// Stand-in for the versioned-parcel cache node: passed through, never used.
package nodes;

public class ParcelNode {
}
