// Stand-in for the Realm library: a live List of query results; it re-runs its query when the
// store has changed since it last looked.
package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

  private final Realm realm;
  private final Class<E> clazz;
  private final Supplier<List<Row>> query;
  private List<Row> rows;
  private long changes = -1;

  RealmResults(Realm realm, Class<E> clazz, Supplier<List<Row>> query) {
    this.realm = realm;
    this.clazz = clazz;
    this.query = query;
  }

  List<Row> rows() {
    long current = realm.store.changes();
    if (current != changes) {
      rows = query.get();
      changes = current;
    }
    return rows;
  }

  @Override
  public E get(int location) {
    return realm.wrap(clazz, rows().get(location));
  }

  @Override
  public int size() {
    return rows().size();
  }

  public RealmQuery<E> where() {
    return new RealmQuery<>(realm, clazz, this);
  }
}
