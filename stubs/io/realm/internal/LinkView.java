// Stand-in for the Realm library: the stored list of a link-list column (target rows, in order).
package io.realm.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkView {

  private final Table target;
  final List<Row> targets = new CopyOnWriteArrayList<>();

  LinkView(Table target) {
    this.target = target;
  }

  public void add(long targetIndex) {
    target.store.checkWrite();
    targets.add(target.getUncheckedRow(targetIndex));
  }

  /** Unlinks only; the target rows stay in their table. */
  public void clear() {
    target.store.checkWrite();
    targets.clear();
  }

  public void remove(long position) {
    target.store.checkWrite();
    targets.remove((int) position);
  }

  public long size() {
    return targets.size();
  }

  public Row getUncheckedRow(long position) {
    return targets.get((int) position);
  }
}
