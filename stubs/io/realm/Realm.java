// Stand-in for the Realm library: an instance opened on the in-memory store of a configuration.
// The store is shared by all instances and threads of the process; the project's proxies
// (io.realm.<Model>RealmProxy) create and check its tables and bind model objects to its rows.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {

  /** The model classes, each with its proxy io.realm.<name>RealmProxy. */
  private static final String[] MODELS = {"RealmUser", "RealmSection", "RealmStudent",
      "RealmFolder", "RealmQuestion", "RealmChoice", "RealmPoll", "RealmResponse"};
  private static final Map<String, ImplicitTransaction> STORES = new HashMap<>();
  private static final List<Realm> OPEN = new CopyOnWriteArrayList<>();
  private static RealmConfiguration defaultConfiguration;

  final ImplicitTransaction store;
  private final Handler handler;
  private final List<RealmChangeListener> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean closed;

  private Realm(ImplicitTransaction store) {
    this.store = store;
    this.handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
  }

  public static void setDefaultConfiguration(RealmConfiguration configuration) {
    defaultConfiguration = configuration;
  }

  /**
   * A new store gets its tables from the proxies' initTable; an older one is migrated. Either
   * way the proxies' validateTable then checks the tables and resolves their column indices.
   */
  public static synchronized Realm getDefaultInstance() {
    RealmConfiguration configuration = defaultConfiguration;
    ImplicitTransaction store = STORES.get(configuration.path);
    Realm realm = new Realm(store == null ? new ImplicitTransaction(configuration.path) : store);
    if (store == null || store.schemaVersion < configuration.schemaVersion) {
      realm.beginTransaction();
      try {
        if (store == null) {
          callProxies("initTable", realm.store);
          realm.store.schemaVersion = configuration.schemaVersion;
        } else {
          store.schemaVersion = configuration.migration.execute(realm, store.schemaVersion);
        }
      } finally {
        realm.commitTransaction();
      }
      STORES.put(configuration.path, realm.store);
    }
    callProxies("validateTable", realm.store);
    OPEN.add(realm);
    return realm;
  }

  private static void callProxies(String method, ImplicitTransaction store) {
    for (String model : MODELS) {
      proxy(model, method, store);
    }
  }

  /** Calls a static method of a model's proxy, or (method null) makes a new proxy. */
  private static Object proxy(String model, String method, Object... args) {
    try {
      Class<?> proxy = Class.forName("io.realm." + model + "RealmProxy");
      if (method == null) {
        return proxy.getDeclaredConstructor().newInstance();
      }
      for (Method candidate : proxy.getMethods()) {
        if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
          return candidate.invoke(null, args);
        }
      }
      throw new NoSuchMethodException(proxy.getName() + "." + method);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String modelName(Class<?> clazz) {
    return (RealmObjectProxy.class.isAssignableFrom(clazz) ? clazz.getSuperclass() : clazz).getSimpleName();
  }

  /** The proxy of clazz bound to row. */
  <E extends RealmObject> E wrap(Class<E> clazz, Row row) {
    E object = clazz.cast(proxy(modelName(clazz), null));
    object.realm = this;
    object.row = row;
    return object;
  }

  public void beginTransaction() {
    checkIfValid();
    store.writeLock.lock();
  }

  /** Releases the write lock, then tells the listeners of every instance on this store. */
  public void commitTransaction() {
    checkIfValid();
    store.writeLock.unlock();
    for (Realm realm : OPEN) {
      if (realm.store == store) {
        realm.notifyListeners();
      }
    }
  }

  private void notifyListeners() {
    if (handler == null || handler.getLooper() == Looper.myLooper()) {
      for (RealmChangeListener listener : listeners) {
        listener.onChange();
      }
    } else {
      handler.post(() -> {
        if (!closed) {
          notifyListeners();
        }
      });
    }
  }

  public void addChangeListener(RealmChangeListener listener) {
    checkIfValid();
    listeners.add(listener);
  }

  public void removeChangeListener(RealmChangeListener listener) {
    listeners.remove(listener);
  }

  /** All instances share one store, so there is nothing to catch up on. */
  public void refresh() {
    checkIfValid();
  }

  public void close() {
    closed = true;
    OPEN.remove(this);
  }

  void checkIfValid() {
    if (closed) {
      throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }
  }

  public String getPath() {
    return store.getPath();
  }

  public Table getTable(Class<? extends RealmObject> clazz) {
    return store.getTable("class_" + modelName(clazz));
  }

  public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
    checkIfValid();
    return new RealmQuery<>(this, clazz, null);
  }

  public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
    return where(clazz).findAll();
  }

  /** Copies an unmanaged object (and what it links to) into new rows; returns the managed copy. */
  @SuppressWarnings("unchecked")
  public <E extends RealmObject> E copyToRealm(E object) {
    checkIfValid();
    return (E) proxy(modelName(object.getClass()), "copyOrUpdate", this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
  }

  <E extends RealmObject> E createObject(Class<E> clazz) {
    return wrap(clazz, getTable(clazz).addEmptyRow());
  }

  <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
    Table table = getTable(clazz);
    Row row = table.addEmptyRow();
    row.setString(table.getPrimaryKey(), primaryKeyValue == null ? "" : primaryKeyValue.toString());
    return wrap(clazz, row);
  }

  <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
    return wrap(clazz, getTable(clazz).getUncheckedRow(rowIndex));
  }
}
