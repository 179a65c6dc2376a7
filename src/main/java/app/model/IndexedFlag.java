/*
 * Pairs an int position with a boolean flag, both set by the constructor.
 */
package app.model;

public class IndexedFlag {
    public boolean enabled;
    public int position;

    public IndexedFlag(int position, boolean enabled) {
        this.position = position;
        this.enabled = enabled;
    }
}
