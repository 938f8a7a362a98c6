// Stand-in for the Realm library: marks the proxy classes that bind a model to a table row.
package io.realm.internal;

public interface RealmObjectProxy {
}
