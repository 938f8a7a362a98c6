// Stand-in for the Realm library: thrown when a stored table does not match its model class.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

  public RealmMigrationNeededException(String path, String message) {
    super(message);
  }
}
