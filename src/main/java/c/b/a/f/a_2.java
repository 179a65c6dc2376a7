package c.b.a.f;

import b.f.h;

public final class a_2<K, V> extends b.f.a_2<K, V> {
  // Cached hash code; reset to 0 whenever the map changes.
  public int j;

  @Override
  public void clear() {
    j = 0;
    super.clear();
  }

  @Override
  public void i(h<? extends K, ? extends V> map) {
    j = 0;
    super.i(map);
  }

  @Override
  public V put(K key, V value) {
    j = 0;
    return super.put(key, value);
  }

  @Override
  public V j(int index) {
    j = 0;
    return super.j(index);
  }

  @Override
  public V k(int index, V value) {
    j = 0;
    // Values sit at the odd slots of the backing array.
    int valueIndex = (index << 1) + 1;
    Object[] array = c;
    // For example, index 2 reads and replaces slot 5.
    Object oldValue = array[valueIndex];
    array[valueIndex] = value;
    return (V) oldValue;
  }

  @Override
  public int hashCode() {
    // Zero also means "not yet computed", so a map whose hash is 0 recomputes it on every call.
    if (j == 0) {
      j = super.hashCode();
    }
    return j;
  }
}
