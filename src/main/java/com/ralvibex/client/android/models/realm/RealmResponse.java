package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Class representing one response in a Poll on the device. Implemented as a Realm Object
 */
public class RealmResponse extends RealmObject implements RealmSaveable {

    /** Response uuid */
    @PrimaryKey
    private String uuid;
    /** Response card number */
    private int cardNumber;

    /** Response answer */
    private String answer;
    /** Response captured time */
    private long captured;

    /** Response student mongo id key */
    public static final String STUDENT_MONGO_KEY = "studentMongoId";
    /** Response student mongo id */
    private String studentMongoId;
    /** Response student uuid key */
    public static final String STUDENT_KEY = "studentId";

    /** Response student */
    private RealmStudent student;

    /**
     * Response card number setter
     * @param cardNumber card number of the response
     */
    public void setCardNumber(int cardNumber) { this.cardNumber = cardNumber; }

    /**
     * Response student mongo id setter
     * @param studentMongoId mongo id of linked student for response
     */
    public void setStudentMongoId(String studentMongoId) { this.studentMongoId = studentMongoId; }

    /**
     * Response student setter
     * @param student realm object student to link for response
     */
    public void setStudent(RealmStudent student) { this.student = student; }

    /**
     * Response answer setter
     * @param answer response answer for a question
     */
    public void setAnswer(String answer) { this.answer = answer; }

    /**
     * Response captured time setter
     * @param captured response time for a question
     */
    public void setCaptured(long captured) { this.captured = captured; }

    /**
     * Response card number getter
     * @return Response card number
     */
    public int getCardNumber() { return this.cardNumber; }

    /**
     * Response answer getter
     * @return Response answer
     */
    public String getAnswer() { return this.answer; }

    /**
     * Response captured getter
     * @return Response captured
     */
    public long getCaptured() { return this.captured; }

    /**
     * Response student mongo id getter
     * @return Response student mongo id
     */
    public String getStudentMongoId() { return this.studentMongoId; }

    /**
     * Response student getter
     * @return Response student
     */
    public RealmStudent getStudent() { return this.student; }

    /**
     * Response uuid getter
     * @return Response uuid
     */
    public String getUuid() { return this.uuid; }

    /**
     * Response uuid setter
     * @param uuid of response
     */
    public void setUuid(String uuid) { this.uuid = uuid; }

}
