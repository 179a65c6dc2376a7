package cache.signature;

/**
 * A singleton empty signature.
 */

public final class EmptySignature implements c.b.a.b.a_2 {
  /**
   * Shared instance; the class holds no state, so this one instance serves every caller.
   */
  public static final EmptySignature b = new EmptySignature();

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
