/*
 * Empty class declaring no fields or methods, so instances carry no state.
 */
package app.model;

public class PlaceholderRecord {
}
