// Stand-in for the Realm library: one in-memory store (its tables by name, schema version, write
// lock and change count), shared by every Realm instance opened on the same path.
package io.realm.internal;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

  private final String path;
  private final Map<String, Table> tables = new ConcurrentHashMap<>();
  /** Held from beginTransaction to commitTransaction; blocks writers on other threads. */
  public final ReentrantLock writeLock = new ReentrantLock();
  public long schemaVersion;
  private volatile long changes;

  public ImplicitTransaction(String path) {
    this.path = path;
  }

  public boolean hasTable(String name) {
    return tables.containsKey(name);
  }

  /** Creates an empty table when none has this name. */
  public Table getTable(String name) {
    return tables.computeIfAbsent(name, n -> new Table(this, n));
  }

  public String getPath() {
    return path;
  }

  Collection<Table> tables() {
    return tables.values();
  }

  /** Number of writes so far; live results re-run their query when it changes. */
  public long changes() {
    return changes;
  }

  /** Every write goes through here: it must run in this thread's write transaction. */
  void checkWrite() {
    if (!writeLock.isHeldByCurrentThread()) {
      throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }
    changes++;
  }
}
