/*
 * Declares a memberless type; any instance holds no state beyond its class.
 */
package app.model;

public class FloatingHiddenEvent {
}
