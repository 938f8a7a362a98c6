// Stand-in for the Realm library: one row (record) of a table; RealmObject.row of a managed object.
package io.realm.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Row {

  private final Table table;
  /** One value per column: String, Long, Boolean, Row (link, or null) or LinkView. */
  final List<Object> values = new CopyOnWriteArrayList<>();

  Row(Table table) {
    this.table = table;
  }

  public Table getTable() {
    return table;
  }

  /** Current position in the table, -1 once removed. */
  public long getIndex() {
    return table.rows.indexOf(this);
  }

  public boolean isAttached() {
    return getIndex() != -1;
  }

  /** The value of the named column (a link gives the target Row). */
  public Object get(String field) {
    long column = table.getColumnIndex(field);
    if (column == -1) {
      throw new IllegalArgumentException("Field '" + field + "' does not exist in " + table.getName());
    }
    return values.get((int) column);
  }

  private void set(long column, Object value) {
    table.store.checkWrite();
    values.set((int) column, value);
  }

  public String getString(long column) {
    return (String) values.get((int) column);
  }

  public void setString(long column, String value) {
    set(column, value);
  }

  public long getLong(long column) {
    return (Long) values.get((int) column);
  }

  public void setLong(long column, long value) {
    set(column, value);
  }

  public boolean getBoolean(long column) {
    return (Boolean) values.get((int) column);
  }

  public void setBoolean(long column, boolean value) {
    set(column, value);
  }

  public boolean isNullLink(long column) {
    return values.get((int) column) == null;
  }

  /** Row index of the link target. */
  public long getLink(long column) {
    return ((Row) values.get((int) column)).getIndex();
  }

  public void setLink(long column, long targetIndex) {
    set(column, table.getLinkTarget(column).getUncheckedRow(targetIndex));
  }

  public void nullifyLink(long column) {
    set(column, null);
  }

  /** The stored list itself, so changes through it persist. */
  public LinkView getLinkList(long column) {
    return (LinkView) values.get((int) column);
  }
}
