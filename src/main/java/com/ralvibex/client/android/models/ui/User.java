package com.ralvibex.client.android.models.ui;

import android.content.Context;

import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * An interface to represent a User in the context of an adapter.
 */
public interface User extends Syncable {

    void syncSections(Context context);

    void syncTopLevelQuestions(Context context);

    void syncTopLevelFolders(Context context);

    /**
     * These share names and signatures with Folder's methods, so a class implementing both
     * interfaces provides a single method for each.
     */
    void syncFolders(Context context);

    void syncQuestions(Context context);

    /**
     * Returns an ArrayList that contains all the currently displayable Sections
     *
     * @param realm Realm object to operate the query in
     * @return an ArrayList of Sections that match the query
     */
    ArrayList<? extends Section> getFilteredSections(Realm realm);

    /**
     * Returns the currently displayable top level Folders
     *
     * @param realm Realm object to operate the query in
     * @return a RealmResults of RealmFolders that match the query
     */
    RealmResults<RealmFolder> getDisplayableTopLevelFolders(Realm realm);

    /**
     * Returns the currently displayable top level Questions
     *
     * @param realm Realm object to operate the query in
     * @return a RealmResults of RealmQuestions that match the query
     */
    RealmResults<RealmQuestion> getDisplayableTopLevelQuestions(Realm realm);

    /**
     * The live view's control of this user's session.
     */
    default app.classroom.client.core.model.api.NowPlayingControl control() {
        return app.classroom.client.core.ClientCore.instance().nowPlayingControl();
    }
}
