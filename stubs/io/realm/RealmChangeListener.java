// Stand-in for the Realm library: called after each commit, on the thread that registered it.
package io.realm;

public interface RealmChangeListener {

  void onChange();
}
