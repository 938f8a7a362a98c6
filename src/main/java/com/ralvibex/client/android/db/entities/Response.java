/*
 * Stores one card's captured answer within a poll, optionally linked to a student, and converts it
 * to and from JSON. The card number and poll form a unique combination, so each card can hold at
 * most one response per poll. Comparisons on capturedAt decide which of two records is newer.
 * nullifyStudent moves that timestamp forward when it removes a valid student link, so the cleared
 * record compares as newer. The student link is reached by name through the same key-dispatching
 * accessors used by other entities, and any unrecognised name throws UnknownNameException.
 */
package com.ralvibex.client.android.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.ResponseDaoImpl;
import com.ralvibex.client.android.utils.RalvibexDateUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = ResponseDaoImpl.class)
public class Response extends Entity {

    public static final String POLL_KEY = "pollId";
    public static final String STUDENT_KEY = "studentId";
    public static final String STUDENT_MONGO_KEY = "studentMongoId";

    public static final String CARD_NUMBER_COLUMN_NAME = "cardNumber";

    public Response() {
        super();
    }

    /**
     * Only Student is registered, matching the STUDENT_KEY branch in the name-dispatching
     * accessors.
     */
    private static HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames;
    static {
        mongoForeignKeyNames = new HashMap<Class<? extends MongoEntity>, String>();
        mongoForeignKeyNames.put(Student.class, STUDENT_KEY);
    }

    /**
     * Paired in uniqueCombo with the poll field, so a card number can appear once per poll.
     */
    @DatabaseField(uniqueCombo = true)
    private int cardNumber;

    @DatabaseField
    private String answer;

    @DatabaseField
    private Date capturedAt;

    public int getCardNumber() {
        return cardNumber;
    }

    public String getAnswer() {
        return answer;
    }

    public Date getCapturedAt() {
        return capturedAt;
    }

    public Boolean isStudentMongoIdValid() {
        return MongoEntity.isMongoIdValid(studentMongoId);
    }

    public String getStudentMongoId() {
        return studentMongoId;
    }

    public Student getStudent() {
        return student;
    }

    public RalvibexDateUtils.TimestampComparison compareTo(Date date) {
        return RalvibexDateUtils.compare(this.capturedAt, date);
    }

    /**
     * Reads the timestamp under the same "captured" key that buildJSONObject writes.
     */
    public RalvibexDateUtils.TimestampComparison compareTo(JSONObject object) {
        return compareTo(RalvibexDateUtils.getDateFromJSONObjectGuarded(object, "captured"));
    }

    public RalvibexDateUtils.TimestampComparison compareTo(Response response) {
        return compareTo(response.capturedAt);
    }

    public Boolean isNewerThan(Date date) {
        return RalvibexDateUtils.isNewer(this.capturedAt, date);
    }

    /**
     * Returns whether a valid student mongo id was present. Only in that case is capturedAt
     * advanced by one millisecond, for example from 1000 to 1001 ms, so the cleared record
     * compares as newer than the linked one. capturedAt must be non-null whenever the id is valid.
     * Both student fields are cleared either way.
     */
    public Boolean nullifyStudent() {
        Boolean nulled = isStudentMongoIdValid();

        if (nulled) {
            capturedAt = new Date(capturedAt.getTime() + 1);
        }

        student = null;
        studentMongoId = null;

        return nulled;
    }

    /**
     * Derives studentMongoId from the student so the local and remote links stay consistent, and a
     * null student clears both.
     */
    public void updateWithAnswer(String answer, Date capturedAt, Student student) {
        this.answer = answer;
        this.capturedAt = capturedAt;
        this.student = student;

        this.studentMongoId = (student != null) ? student.getMongoId() : null;
    }

    /**
     * Responses own no child collections, so this returns null instead of a map.
     */
    @Override
    protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
        return null;
    }

    @Override
    protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
        return mongoForeignKeyNames;
    }

    @DatabaseField(columnName = POLL_KEY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Poll poll;

    @Override
    public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
        MongoEntity entity;

        if (foreignKeyName.equals(STUDENT_KEY)) {
            entity = student;
        } else {
            throw new UnknownNameException("Entity", "key", foreignKeyName);
        }

        return entity;
    }

    @Override
    public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity entity) {
        if (foreignKeyName.equals(STUDENT_KEY)) {
            student = (Student) entity;
        } else {
            throw new UnknownNameException("Entity", "key", foreignKeyName);
        }
    }

    @DatabaseField(columnName = STUDENT_KEY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Student student;

    @DatabaseField
    private String studentMongoId;

    @Override
    public String getMongoForeignKey(String foreignKeyName) {
        String mongoId;

        if (foreignKeyName.equals(STUDENT_KEY)) {
            mongoId = studentMongoId;
        } else {
            throw new UnknownNameException("Entity", "key", foreignKeyName);
        }

        return mongoId;
    }

    @Override
    public void setMongoForeignKey(String foreignKeyName, String mongoId) {
        if (foreignKeyName.equals(STUDENT_KEY)) {
            studentMongoId = mongoId;
        } else {
            throw new UnknownNameException("Entity", "key", foreignKeyName);
        }
    }

    private static final String CARD_NUMBER_KEY = "card";
    private static final String ANSWER_KEY = "answer";
    private static final String STUDENT_JSON_KEY = "student";
    private static final String CAPTURED_AT_KEY = "captured";

    /**
     * capturedAt is written only when it is non-null, and a JSONException turns the result into
     * null.
     */
    @Override
    public JSONObject buildJSONObject() {
        JSONObject object = super.buildJSONObject();

        try {
            object.put(CARD_NUMBER_KEY, cardNumber);
            object.put(ANSWER_KEY, answer);
            object.put(STUDENT_JSON_KEY, studentMongoId);
            RalvibexDateUtils.putDateInJSONIfNotNull(object, CAPTURED_AT_KEY, capturedAt);
        } catch (JSONException e) {
            object = null;
        }

        return object;
    }

    /**
     * A missing card number becomes -1. The poll and the local student link are not set from JSON;
     * only the student's mongo id is read.
     */
    @Override
    public void updateFieldsFromJSONObject(JSONObject object) {
        cardNumber = JSONUtils.getIntFromJSONGuarded(object, CARD_NUMBER_KEY, -1);
        answer = JSONUtils.getStringFromJSONGuarded(object, ANSWER_KEY);

        studentMongoId = JSONUtils.getStringFromJSONGuarded(object, STUDENT_JSON_KEY);
        capturedAt = RalvibexDateUtils.getDateFromJSONObjectGuarded(object, CAPTURED_AT_KEY);
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
    }

    @Override
    public String toPrettyString() {
        String pStr = super.toPrettyString();
        pStr += " poll=" + ((poll == null) ? "null" : poll.getId());
        pStr += " cardNumber=" + cardNumber;
        pStr += " studentMongoId=" + studentMongoId;
        pStr += " student=" + ((student == null) ? "null" : student.getId());
        pStr += " answer=" + answer;
        pStr += " capturedAt=" + capturedAt;
        return pStr;
    }

    /**
     * Only the card number is set after the defaults; the poll, student, answer and capturedAt
     * stay unset until assigned later.
     */
    public static Response createNew(int cardNumber) {
        Response response = new Response();
        response.setDefaults();
        response.cardNumber = cardNumber;
        return response;
    }
}
