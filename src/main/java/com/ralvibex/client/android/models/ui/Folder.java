package com.ralvibex.client.android.models.ui;

import android.content.Context;

import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * An interface to represent a Folder in the context of an adapter.
 */
public interface Folder extends Syncable {

    /**
     * Polymorphic name getter for Folder
     * @return String representing the name of a folder
     */
    String getName();

    /**
     * Polymorphic sync method for syncing folders
     * @param context of where folders are being synced
     */
    void syncFolders(Context context);

    /**
     * Polymorphic sync method for syncing questions
     * @param context of where questions are being synced
     */
    void syncQuestions(Context context);

    /**
     * Polymorphic displayable folders getter for Folder
     * @param realm of where folders and folder filters should be pulled
     * @return RealmResults of RealmFolders that should be displayed
     */
    RealmResults<RealmFolder> getDisplayableFolders(Realm realm);

    /**
     * Polymorphic displayable questions getter for Folder
     * @param realm of where questions and question filters should be pulled
     * @return RealmResults of RealmQuestions that should be displayed
     */
    RealmResults<RealmQuestion> getDisplayableQuestions(Realm realm);

}
