// Stand-in for the Realm library: a table of the in-memory store. Rows are records; a row's index
// is its current position, so indices shift when a row is removed while Row references do not.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Table {

  final ImplicitTransaction store;
  private final String name;
  private final List<String> names = new ArrayList<>();
  private final List<ColumnType> types = new ArrayList<>();
  private final List<Table> targets = new ArrayList<>();
  private final Set<Long> searchIndices = new HashSet<>();
  private long primaryKey = -1;
  final List<Row> rows = new CopyOnWriteArrayList<>();

  Table(ImplicitTransaction store, String name) {
    this.store = store;
    this.name = name;
  }

  public long addColumn(ColumnType type, String name) {
    return addColumnLink(type, name, null);
  }

  /** Existing rows get the column's default value (false, 0, "", no link, empty list). */
  public long addColumnLink(ColumnType type, String name, Table target) {
    names.add(name);
    types.add(type);
    targets.add(target);
    for (Row row : rows) {
      row.values.add(defaultValue(names.size() - 1));
    }
    return names.size() - 1;
  }

  private Object defaultValue(int column) {
    switch (types.get(column)) {
      case STRING: return "";
      case INTEGER: return 0L;
      case BOOLEAN: return false;
      case LINK_LIST: return new LinkView(targets.get(column));
      default: return null;
    }
  }

  public void addSearchIndex(long column) {
    searchIndices.add(column);
  }

  public boolean hasSearchIndex(long column) {
    return searchIndices.contains(column);
  }

  public void setPrimaryKey(String columnName) {
    primaryKey = getColumnIndex(columnName);
  }

  /** The primary key's column index, or -1. */
  public long getPrimaryKey() {
    return primaryKey;
  }

  public long getColumnCount() {
    return names.size();
  }

  public String getColumnName(long column) {
    return names.get((int) column);
  }

  public ColumnType getColumnType(long column) {
    return types.get((int) column);
  }

  /** -1 when the table has no such column. */
  public long getColumnIndex(String columnName) {
    return names.indexOf(columnName);
  }

  public Table getLinkTarget(long column) {
    return targets.get((int) column);
  }

  public boolean hasSameSchema(Table other) {
    return names.equals(other.names) && types.equals(other.types);
  }

  public String getName() {
    return name;
  }

  /** Index of the first row holding value in the column, or -1. */
  public long findFirstString(long column, String value) {
    for (int i = 0; i < rows.size(); i++) {
      if (value.equals(rows.get(i).getString(column))) {
        return i;
      }
    }
    return -1;
  }

  public Row getUncheckedRow(long index) {
    return rows.get((int) index);
  }

  public long size() {
    return rows.size();
  }

  public long getLong(long column, long row) {
    return getUncheckedRow(row).getLong(column);
  }

  public void setLong(long column, long row, long value) {
    getUncheckedRow(row).setLong(column, value);
  }

  public void setBoolean(long column, long row, boolean value) {
    getUncheckedRow(row).setBoolean(column, value);
  }

  /** The rows at this moment, in table order. */
  public List<Row> rows() {
    return rows;
  }

  public Row addEmptyRow() {
    store.checkWrite();
    Row row = new Row(this);
    for (int i = 0; i < names.size(); i++) {
      row.values.add(defaultValue(i));
    }
    rows.add(row);
    return row;
  }

  /** Removes the row, and with it every link and list entry that points at it. */
  public void remove(Row row) {
    store.checkWrite();
    rows.remove(row);
    for (Table table : store.tables()) {
      for (int column = 0; column < table.targets.size(); column++) {
        if (table.targets.get(column) != this) {
          continue;
        }
        for (Row source : table.rows) {
          Object value = source.values.get(column);
          if (value == row) {
            source.values.set(column, null);
          } else if (value instanceof LinkView) {
            ((LinkView) value).targets.removeIf(target -> target == row);
          }
        }
      }
    }
  }
}
