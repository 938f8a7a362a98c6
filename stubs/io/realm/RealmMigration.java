// Stand-in for the Realm library: upgrades a store whose schema version is older than configured.
package io.realm;

public interface RealmMigration {

  /** Runs inside a write transaction and returns the schema version the store now has. */
  long execute(Realm realm, long version);
}
