// Stand-in for the Realm library: conditions ANDed in call order over a table or earlier results.
// A field may be one link away ("user.uuid"); a row whose link is empty does not match.
package io.realm;

import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Builds each condition as a Java predicate over rows and checks a field name only when the query
 * runs, at findFirst or at a later read of the results, whereas Realm's query checks field names
 * as each condition is added and throws right there.
 */
public class RealmQuery<E extends RealmObject> {

  private final Realm realm;
  private final Class<E> clazz;
  private final RealmResults<E> source;
  private Predicate<Row> condition = row -> true;

  RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
    this.realm = realm;
    this.clazz = clazz;
    this.source = source;
  }

  private RealmQuery<E> add(String field, Predicate<Object> test) {
    String[] path = field.split("\\.");
    condition = condition.and(row -> {
      for (int i = 0; i < path.length - 1 && row != null; i++) {
        row = (Row) row.get(path[i]);
      }
      return row != null && test.test(row.get(path[path.length - 1]));
    });
    return this;
  }

  public RealmQuery<E> equalTo(String field, String value) {
    return add(field, v -> Objects.equals(v, value));
  }

  public RealmQuery<E> equalTo(String field, boolean value) {
    return add(field, v -> Objects.equals(v, value));
  }

  public RealmQuery<E> notEqualTo(String field, boolean value) {
    return add(field, v -> !Objects.equals(v, value));
  }

  public RealmQuery<E> isNull(String field) {
    return add(field, Objects::isNull);
  }

  public RealmQuery<E> isNotNull(String field) {
    return add(field, Objects::nonNull);
  }

  public RealmQuery<E> contains(String field, String value, boolean caseSensitive) {
    return add(field, v -> v != null && (caseSensitive ? v.toString().contains(value)
        : v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
  }

  private List<Row> select(Predicate<Row> condition, Comparator<Row> order) {
    List<Row> rows = new ArrayList<>();
    for (Row row : source == null ? realm.getTable(clazz).rows() : source.rows()) {
      if (condition.test(row)) {
        rows.add(row);
      }
    }
    if (order != null) {
      rows.sort(order);
    }
    return rows;
  }

  public E findFirst() {
    List<Row> rows = select(condition, null);
    return rows.isEmpty() ? null : realm.wrap(clazz, rows.get(0));
  }

  public RealmResults<E> findAll() {
    return findAllSorted(null, true);
  }

  public RealmResults<E> findAllSorted(String field) {
    return findAllSorted(field, true);
  }

  @SuppressWarnings("unchecked")
  public RealmResults<E> findAllSorted(String field, boolean sortAscending) {
    Predicate<Row> condition = this.condition;
    Comparator<Row> order = field == null ? null : Comparator.comparing(
        row -> (Comparable<Object>) row.get(field), Comparator.nullsFirst(Comparator.naturalOrder()));
    Comparator<Row> direction = order == null || sortAscending ? order : order.reversed();
    return new RealmResults<>(realm, clazz, () -> select(condition, direction));
  }
}
