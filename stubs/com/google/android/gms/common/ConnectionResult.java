// Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult): the
// argument type of OnConnectionFailedListener. The stand-in client's connection never fails, so none
// is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
