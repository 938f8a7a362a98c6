package com.ralvibex.client.android.utils;

import java.util.ArrayList;

/**
 * Builds new lists from any Iterable: the items a predicate accepts, or each item mapped through
 * a function. The order of the source is kept.
 */
public final class Filter {

  private Filter() {
  }

  public interface Predicate<T> {
    boolean apply(T item);
  }

  public interface Function<F, T> {
    T apply(F item);
  }

  public static <T> ArrayList<T> filter(Iterable<T> items, Predicate<? super T> predicate) {
    ArrayList<T> filtered = new ArrayList<T>();
    for (T item : items) {
      if (predicate.apply(item)) {
        filtered.add(item);
      }
    }
    return filtered;
  }

  public static <F, T> ArrayList<T> transform(Iterable<F> items, Function<? super F, ? extends T> function) {
    ArrayList<T> transformed = new ArrayList<T>();
    for (F item : items) {
      transformed.add(function.apply(item));
    }
    return transformed;
  }
}
