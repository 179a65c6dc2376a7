package c.b.a.f;

public final class b_2 {
  static {
    "0123456789abcdef".toCharArray();
  }

  public static int b(float value) {
    // Adds the fixed offset 527 (17 * 31); overflow wraps silently.
    return Float.floatToIntBits(value) + 17 * 31;
  }

  public static boolean a(Object lhs, Object rhs) {
    return lhs == null ? rhs == null : lhs.equals(rhs);
  }

  public static int c(Object value, int previousHash) {
    // A null value adds 0 to the running hash.
    return 31 * previousHash + (value == null ? 0 : value.hashCode());
  }
}
