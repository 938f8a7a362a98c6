// Stand-in for the Realm library: the column types of a table.
package io.realm.internal;

public enum ColumnType {
  STRING, INTEGER, BOOLEAN, LINK, LINK_LIST
}
