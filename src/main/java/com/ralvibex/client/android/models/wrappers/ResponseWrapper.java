/*
 * Wraps a Realm-stored response (card number, answer, capture time and an optional student) for
 * the UI Response interface and for JSON exchange. New responses come from the connection
 * constructor through create or buildFromJSONObject, and existing entities are wrapped directly.
 * The only parent relation is the optional student under key "studentId". updateWithAnswer and
 * nullifyStudent keep the student link and the student mongo id in step.
 */
package com.ralvibex.client.android.models.wrappers;

import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.ui.Response;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.models.util.RalvibexDateUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseWrapper extends SaveableWrapper implements Response {

    /**
     * Static and shared by every instance; its single key, "studentId", is the one the four
     * key-based methods accept.
     */
    public static HashMap<String, RealmRelation> parentRelations = new HashMap<>();

    static {
        parentRelations.put("studentId", new RealmRelation<>("responses", "studentId", "studentMongoId",
                RealmStudent.class, RealmResponse.class).makeOptional());
    }

    private RealmResponse response;

    @Override
    protected <T extends RealmSaveable> Class<T> getEntityClass() {
        return (Class<T>) RealmResponse.class; }

    @Override
    protected RealmResponse getEntity() { return response; }


    // Creating new responses
    public ResponseWrapper(Realm realm) {
        // Built unmanaged, initialised, then replaced by the managed copy; copyToRealm needs an
        // open write transaction.
        response = new RealmResponse();
        init();
        response = realm.copyToRealm(response);
    }

    // Wrapping existing responses
    public ResponseWrapper(RealmResponse realmResponse) {
        response = realmResponse;
        checkEntity();
    }

    // Creates for outside callers 
    public static ResponseWrapper create(int cardNumber, Realm connection) {
        // Opens no transaction of its own, so the caller must already be inside one.
        ResponseWrapper responseWrapper = new ResponseWrapper(connection);
        responseWrapper.setCardNumber(cardNumber);
        return responseWrapper; }

    private void setCardNumber(int cardNumber) {
        response.setCardNumber(cardNumber); }

    protected static ResponseWrapper buildFromJSONObject(JSONObject responseJSONObject, Realm connection) {
        // The new response is managed before its fields are filled from JSON.
        ResponseWrapper responseWrapper = new ResponseWrapper(connection);
        responseWrapper.updateFromJSONObject(responseJSONObject);
        return responseWrapper;
    }


    @Override
    public int getCardNumber() { return response.getCardNumber(); }

    @Override
    public String getAnswer() { return response.getAnswer(); }


    /**
     * Detaches the student from this response.
     *
     * @return true if the student mongo id was valid before detaching.
     */
    protected Boolean nullifyStudent() {
        // If the stored mongo id is valid, captured is raised by one before detaching (for example
        // 1000 becomes 1001). Either way, both the link and the mongo id are cleared.
        Boolean wasValid = isStudentMongoIdValid();
        if (wasValid)
            response.setCaptured(response.getCaptured() + 1L);
        response.setStudent(null);
        response.setStudentMongoId("");
        return wasValid;
    }

    protected Boolean isStudentMongoIdValid() { return SyncableWrapper.isMongoIdValid(response.getStudentMongoId()); }

    /**
     * @param student can be null.
     */
    protected void updateWithAnswer(String answer, long captured, RealmStudent student) {
        response.setAnswer(answer);
        response.setCaptured(captured);
        response.setStudent(student);
        // A null student stores an empty mongo id, matching what nullifyStudent leaves behind.
        response.setStudentMongoId(student != null ? student.getMongoId() : "");
    }


    @Override
    protected HashMap<String, RealmRelation> getParentRelations() { return parentRelations; }

    @Override
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String key) {
        if (key.equals("studentId")) {
            return (T) response.getStudent();
        }
        throw new SaveableWrapper.UnknownNameException("SaveableWrapper", "key", key); }

    @Override
    protected void setParentMongoEntityByLinkName(String key, RealmSyncable parent) {
        if (key.equals("studentId")) {
            response.setStudent((RealmStudent) parent);
        }
        else throw new SaveableWrapper.UnknownNameException("SaveableWrapper", "key", key); }

    @Override
    protected String getMongoForeignKey(String key) {
        if (key.equals("studentId"))
            return response.getStudentMongoId();
        throw new SaveableWrapper.UnknownNameException("SaveableWrapper", "key", key); }

    @Override
    protected void setMongoForeignKey(String key, String mongoId) {
        if (key.equals("studentId"))
            response.setStudentMongoId(mongoId);
        else throw new SaveableWrapper.UnknownNameException("SaveableWrapper", "key", key); }


    protected JSONObject buildJSONObject() {
        // Built from scratch rather than from a superclass object. On JSONException the method
        // returns null, so callers must handle a null result.
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("card", response.getCardNumber());
            responseJSON.put("answer", response.getAnswer());
            responseJSON.put("student", response.getStudentMongoId());
            RalvibexDateUtils.putLongDateInJSONIfNotNull(responseJSON, "captured", response.getCaptured());
        } catch (JSONException e) { responseJSON = null; } // Drop responses that break.
        return responseJSON;
    }

    public void updateFromJSONObject(JSONObject responseJSONObject) {
        // A missing card becomes -1 and a missing captured time becomes 0. Only the student mongo
        // id is set here; the student link is left as it was.
        response.setCardNumber(JSONUtils.getIntFromJSONGuarded(responseJSONObject, "card", -1));
        response.setAnswer(JSONUtils.getStringFromJSONGuardedEmptyIfNull(responseJSONObject, "answer"));
        response.setStudentMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(responseJSONObject, "student"));
        response.setCaptured(RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(responseJSONObject, "captured"));
    }


    public String toPrettyString() {
        String s = super.toPrettyString();
        s += " cardNumber=" + response.getCardNumber();
        s += " studentMongoId=" + response.getStudentMongoId();
        // A missing student link prints "null" instead of throwing.
        s += " student=" + ((response.getStudent() == null) ? "null" : response.getStudent().getUuid());
        s += " answer=" + response.getAnswer();
        s += " captured=" + response.getCaptured();
        return s;
    }
}
