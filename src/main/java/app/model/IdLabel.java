/*
 * Pairs an integer number with a text label; both fields stay public and mutable.
 */
package app.model;

public class IdLabel  {
    public String label;
    public int number;

    public IdLabel(int number, String label) {
        this.number = number;
        this.label = label;
    }
}
