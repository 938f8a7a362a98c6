package com.ralvibex.client.android.models.stash;

/**
 * A bare bones implementation of Extras for RealmObjects.
 */
public class SaveableExtras implements ExtrasStash.Extras{
}
