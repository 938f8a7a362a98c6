/*
 * Sets up app-wide state when the process starts: keeps a static handle to the application, sets
 * the default Realm configuration with schema migration, and moves legacy SQLite data into Realm.
 */
package com.ralvibex.client.android;

import android.app.Application;

import com.ralvibex.client.android.models.RealmMigrator;
import com.ralvibex.client.android.models.SQLiteToRealmMigrator;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RalvibexApplication extends Application {

  private static final String TAG = "RalvibexApplication";

  private static RalvibexApplication instance;

  public static RalvibexApplication instance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stored first so instance() returns this object during the setup below.
    instance = this;

    // Realm files older than SCHEMA_VERSION are upgraded by RealmMigrator when first opened.
    RealmConfiguration realmConfig = new RealmConfiguration.Builder(getApplicationContext())
        .schemaVersion(RealmMigrator.SCHEMA_VERSION)
        .migration(new RealmMigrator())
        .build();
    Realm.setDefaultConfiguration(realmConfig);

    // A temporary Realm is opened only for the SQLite import, then closed.
    Realm realm = Realm.getDefaultInstance();
    SQLiteToRealmMigrator.migrate(getApplicationContext(), realm);
    realm.close();
  }
}
