// Stand-in for the object-pool element type: a marker interface.
package pool;

public interface PooledItem {
}
