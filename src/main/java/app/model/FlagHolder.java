/*
 * Mutable holder wrapping one boolean flag, set at construction and changeable afterwards.
 */
package app.model;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
