/*
 * Mutable holder for a single name string given at construction.
 */
package app.model;

public class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
