/*
 * Holds one int index; the constructor always overwrites the -1 initial value.
 */
package app.model;

public class IndexHolder {
    public int index = -1;

    public IndexHolder(int index) {
        this.index = index;
    }
}
