// Stand-in for the Realm library: a live List over a stored link list. Removing an element only
// unlinks it.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

  private final Class<E> clazz;
  private final LinkView view;
  private final Realm realm;

  RealmList(Class<E> clazz, LinkView view, Realm realm) {
    this.clazz = clazz;
    this.view = view;
    this.realm = realm;
  }

  @Override
  public boolean add(E object) {
    view.add(object.row.getIndex());
    return true;
  }

  @Override
  public E get(int location) {
    return realm.wrap(clazz, view.getUncheckedRow(location));
  }

  @Override
  public int size() {
    return (int) view.size();
  }

  @Override
  public void clear() {
    view.clear();
  }

  @Override
  public E remove(int location) {
    E removed = get(location);
    view.remove(location);
    return removed;
  }
}
