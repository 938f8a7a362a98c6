package com.ralvibex.client.android.models.ui;

import android.content.Context;

import com.ralvibex.client.android.models.wrappers.StudentWrapper;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * An interface to represent a Section in the context of an adapter.
 */
public interface Section extends Syncable, app.classroom.client.core.model.api.Section {

    /**
     * Polymorphic name getter
     * @return String object representing the name of a section
     */
    String getName();

    /**
     * Polymorphic sync method
     * @param context of where data is being synced from
     */
    void syncPolls(Context context);

    /**
     * Polymorphic filtered polls getter
     * @param realm of where data is being pulled from
     * @return ArrayList object of undifferentiated polls
     */
    ArrayList<? extends Poll> getFilteredPolls(Realm realm);

    /**
     * Getter for the User that owns a section
     * @return a User object
     */
    User getUser();

    /**
     * Polymorphic filtered students getter
     * @param realm of where data is being pulled from
     * @return ArrayList object of undifferentiated students
     */
    ArrayList<? extends Student> getFilteredStudents(Realm realm);

    /**
     * A method to cheaply get a student by it's cardNumber
     *
     * @param cardNumber int of card (in section)
     * @param realm      Realm calling the method is in
     * @return a StudentWrapper
     */
    StudentWrapper getStudentByCardNumber(int cardNumber, Realm realm);

}
