package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Class representing one answer choice of a Question on the device. Implemented as a Realm Object
 */
public class RealmChoice extends RealmObject implements RealmSaveable {

    /** Choice uuid */
    @PrimaryKey
    private String uuid;
    /** Choice ordinal */
    private int ordinal;
    /** Choice body */
    private String body;
    /** Choice correct */
    private boolean correct;

    public String getUuid() { return this.uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public int getOrdinal() { return this.ordinal; }
    public void setOrdinal(int ordinal) { this.ordinal = ordinal; }

    public String getBody() { return this.body; }
    public void setBody(String body) { this.body = body; }

    public boolean isCorrect() { return this.correct; }
    public void setCorrect(boolean correct) { this.correct = correct; }
}
