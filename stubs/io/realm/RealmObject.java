// Stand-in for the Realm library: base class of the models. A managed object (a proxy made by
// Realm) reads and writes its row; an unmanaged one (new Model()) keeps plain fields.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

  protected Row row;
  protected Realm realm;

  /** Deletes the object's row (in a write transaction) and every link to it. */
  public void removeFromRealm() {
    realm.checkIfValid();
    row.getTable().remove(row);
  }

  public boolean isValid() {
    return row != null && row.isAttached();
  }
}
