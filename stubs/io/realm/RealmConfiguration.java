// Stand-in for the Realm library: where the default store lives, its schema version and migration.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Only path, schema version and migration, in package fields; Realm's class also offers getters
 * and more settings.
 */
public class RealmConfiguration {

  final String path;
  final long schemaVersion;
  final RealmMigration migration;

  private RealmConfiguration(Builder builder) {
    path = builder.path;
    schemaVersion = builder.schemaVersion;
    migration = builder.migration;
  }

  public static class Builder {

    private final String path;
    private long schemaVersion;
    private RealmMigration migration;

    public Builder(Context context) {
      path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public Builder schemaVersion(long schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }

    public Builder migration(RealmMigration migration) {
      this.migration = migration;
      return this;
    }

    public RealmConfiguration build() {
      return new RealmConfiguration(this);
    }
  }
}
