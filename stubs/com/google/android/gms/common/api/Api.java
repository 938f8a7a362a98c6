// Stand-in for Google Play services base (com.google.android.gms.common.api.Api): the key under which
// a GoogleApiClient keeps an API's options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
