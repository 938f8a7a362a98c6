/*
 * Wraps one stored poll record and keeps its responses in step with card scans and with the
 * server. Scan decodes and server JSON both merge into the poll's response list by card number,
 * the newer capture winning, and both end by recomputing the cached response count and latest
 * capture time and then pushing changed responses in a PATCH on a background task. A clear
 * timestamp screens out older captures, a question snapshot is written as JSON once the poll first
 * has responses and is wiped on clear, and per-poll extras hold the cached snapshot, the set of
 * cards still to patch and a lock for the background push. Public methods ending in InTransaction
 * open and commit their own Realm transaction around private methods that write to the record.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.stash.ExtrasStash;
import com.ralvibex.client.android.models.stash.PollExtras;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.Questionable;
import com.ralvibex.client.android.models.ui.Response;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.ui.Student;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.models.util.RalvibexDateUtils;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.utils.Filter;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollWrapper extends SyncableWrapper implements Poll {
    private final static String TAG = "PollWrapper";

    /**
     * Supplies PollExtras to the shared extras stash, so getExtras below can cast whatever the
     * stash returns for this poll to PollExtras.
     */
    private static ExtrasStash.ExtrasFactory extrasFactory = new ExtrasStash.ExtrasFactory() {
        @Override
        public ExtrasStash.Extras build() {
            return new PollExtras();
        }
    };

    /**
     * The stored entity every method reads and writes; each constructor sets it, and the Realm
     * constructor swaps in the managed copy.
     */
    private RealmPoll poll;

    @Override
    protected <T extends RealmSaveable> Class<T> getEntityClass() {
        // Unchecked cast: the caller's chosen T decides the result type, and only RealmPoll is
        // ever returned.
        return (Class<T>) RealmPoll.class;
    }
    @Override
    protected RealmSyncable getEntity() {
        return poll;
    }

    // constructs a new, empty poll in realm
    public PollWrapper(Realm realm) {
        // The record is built unmanaged and init() runs on it first; copyToRealm then returns the
        // managed copy, which replaces the field so later setters write to the stored object.
        // copyToRealm needs an open write transaction, which createNewInTransaction begins before
        // calling here.
        poll = new RealmPoll();
        init();

        poll = realm.copyToRealm(poll);
    }

    // populates an existing poll into the wrapper
    public PollWrapper(RealmPoll entity) {
        poll = entity;

        // Reached for records already in Realm, so no copy is made.
        checkEntity();
    }

    // constructs a new poll and links it to its parent section and question
    public static PollWrapper createNewInTransaction(Section section, Question question, Realm realm) {
        // One transaction covers creation, defaults and both parent links, so a commit stores the
        // poll already linked.
        realm.beginTransaction();
        PollWrapper pollWrapper = createNew(section, question, realm);
        realm.commitTransaction();

        return pollWrapper;
    }

    /**
     * The casts assume the SectionWrapper and QuestionWrapper implementations; any other Section
     * or Question throws ClassCastException. Defaults are set before the links.
     */
    private static PollWrapper createNew(Section section, Question question, Realm realm) {
        PollWrapper pollWrapper = new PollWrapper(realm);
        pollWrapper.setNewlyCreatedDefaults();

        pollWrapper.setSection((RealmSection) ((SectionWrapper) section).getEntity());
        pollWrapper.setQuestion((RealmQuestion) ((QuestionWrapper) question).getEntity());

        return pollWrapper;
    }

    /**
     * Sets both the Realm link and the mongo id string, so getMongoForeignKey and the JSON built
     * later report the same parent as the link.
     */
    private void setSection(RealmSection section) {
        poll.setSection(section);
        poll.setSectionMongoId(section.getMongoId());
    }
    private void setQuestion(RealmQuestion question) {
        poll.setQuestion(question);
        poll.setQuestionMongoId(question.getMongoId());
    }

    @Override
    protected void setNewlyCreatedDefaults() {
        super.setNewlyCreatedDefaults();

        // One instant is used for both responsesSynced and planned; cleared of 0 means a capture
        // with any non-negative time passes the captured < cleared checks.
        long date = new Date().getTime();

        poll.setResponsesSynced(date);
        poll.setPlanned(date);
        poll.setCleared(0);
    }

    //region Migration methods
    public void addResponseFromMigration(JSONObject responseJSONObject, Context applicationContext, Realm realm) {
        // The new response is appended to the poll before its parent links are updated from its
        // mongo foreign keys.
        ResponseWrapper responseWrapper = ResponseWrapper.buildFromJSONObject(responseJSONObject, realm);
        poll.getResponses().add(responseWrapper.getEntity());

        responseWrapper.updateParentLinksToMatchMongoForeignKeys(applicationContext, realm);
    }

    public void setQuestionFromMigration(QuestionWrapper questionWrapper) {
        // Unlike setQuestion, the mongo id comes from the wrapper rather than from the entity.
        poll.setQuestion((RealmQuestion) questionWrapper.getEntity());
        poll.setQuestionMongoId(questionWrapper.getMongoId());
    }

    public void flipTimestamp() {
        // planned is replaced by the value getFlippedTimestamp derives from userCreated, or
        // created when userCreated is not positive.
        poll.setPlanned(getFlippedTimestamp(poll.getUserCreated(), poll.getCreated()));
    }
    //endregion

    @Override
    public void syncQuestion(Context applicationContext) {
        QuestionWrapper questionWrapper = new QuestionWrapper(poll.getQuestion());
        questionWrapper.sync(applicationContext);
    }

    @Override
    public Boolean matchesFilter(Ralvibex.PollFilterType filterType) {
        // Reads the cached response count, so it is only as current as the last
        // updateResponseCount. Filter types other than HISTORY and QUEUE never match.
        return (getResponseCount() > 0 && filterType == Ralvibex.PollFilterType.HISTORY)
            || (getResponseCount() == 0 && filterType == Ralvibex.PollFilterType.QUEUE);
    }

    @Override
    public long getPlanned() {
        return poll.getPlanned();
    }
    @Override
    public QuestionWrapper getQuestion() {
        return new QuestionWrapper(poll.getQuestion());
    }
    @Override
    public SectionWrapper getSection() {
        return new SectionWrapper(poll.getSection());
    }

    @Override
    public Questionable getSnapshottedOrReferencedQuestion() {
        // The snapshot cached in the extras is preferred, so a poll keeps the question as it stood
        // when it first got responses; the live question is the fallback, and null comes back when
        // both are missing.
        Questionable snapshot = getExtras().getSnapshot(poll);

        if (snapshot == null) {
            RealmQuestion question = poll.getQuestion();
            snapshot = (question != null) ? new QuestionWrapper(question) : null;
        }

        return snapshot;
    }

    @Override
    public int updateResponsesFromDecodesInTransaction(Decode[] decodes, long captured, Realm realm, Context applicationContext) {
        // Decoding, response creation, snapshotting and the count updates all happen inside this
        // one transaction.
        realm.beginTransaction();
        int responsesUpdatedCount = updateResponsesFromDecodes(decodes, captured, realm, applicationContext);
        realm.commitTransaction();

        return responsesUpdatedCount;
    }
    private int updateResponsesFromDecodes(Decode[] decodes, long captured, Realm realm, Context applicationContext) {
        // Compares against the clear time stored by clearResponses; with cleared at 0 nothing is
        // skipped here.
        if (captured < poll.getCleared()) {
            // captures from before the last clear are ignored
            return 0;
        }

        // Keyed by card number; if two decodes share a card, the later one in the array wins.
        SparseArray<String> newAnswers = new SparseArray<>();
        for (Decode decode : decodes) {
            newAnswers.put(decode.getCardNumber(), decode.getAnswer());
        }

        // Built once per call; a card with no student in the section yields null, and conflict
        // resolution is skipped for it.
        SparseArray<RealmStudent> studentsByCardNumber = new SectionWrapper(poll.getSection())
                .getStudentsByCardNumberSparseArray(realm);
        // Built once from the responses as they stand before this call changes any of them.
        Map<String, RealmResponse> responsesByStudentMongoId = getResponsesByStudentMongoId();

        int responsesUpdatedCount = 0;

        // Each existing response consumes its card's new answer, so whatever is left in newAnswers
        // afterwards is a card with no response yet.
        for (RealmResponse response : poll.getResponses()) {
            // Once every decoded card has been matched, the rest of the list cannot change
            // anything.
            if (newAnswers.size() == 0) {
                break;
            }

            int cardNumber = response.getCardNumber();

            String answer = newAnswers.get(cardNumber);
            if (answer == null) {
                continue;
            }

            // An equal or older capture leaves the existing answer alone.
            if (captured > response.getCaptured()) {
                // Only a strictly newer capture reaches here, so rescanning the same image does
                // not rewrite or recount the response.
                RealmStudent student = studentsByCardNumber.get(cardNumber);
                new ResponseWrapper(response).updateWithAnswer(answer, captured, student);

                if (student != null) {
                    resolveStudentConflictsForResponse(response, responsesByStudentMongoId);
                }

                responsesUpdatedCount++;
            }
            // Removed even when the capture was not newer, so the second loop does not create a
            // duplicate response for that card.
            newAnswers.remove(cardNumber);
        }

        // Example: decodes for cards 3 and 7 with an existing response only on card 3 update card
        // 3 if newer, then reach here with card 7, which gets a new response.
        for (int i = 0; i < newAnswers.size(); i++) {
            int cardNumber = newAnswers.keyAt(i);
            String answer = newAnswers.get(cardNumber);

            ResponseWrapper responseWrapper = ResponseWrapper.create(cardNumber, realm);

            RealmStudent student = studentsByCardNumber.get(cardNumber);
            responseWrapper.updateWithAnswer(answer, captured, student);

            if (student != null) {
                resolveStudentConflictsForResponse(responseWrapper.getEntity(), responsesByStudentMongoId);
            }

            responsesUpdatedCount++;
            poll.getResponses().add(responseWrapper.getEntity());
        }

        // Both caches are recomputed from the full list after all additions, so the count includes
        // the responses created above.
        updateResponseCount();
        updateMaxCaptured();

        // An empty string counts as no snapshot, matching what clearSnapshot stores; a poll that
        // gains its first responses takes the snapshot and is then marked changed and synced in
        // full.
        if ((poll.getSnapshotJSON() == null || poll.getSnapshotJSON().isEmpty()) && poll.getResponseCount() > 0) {
            // the question is only snapshotted once the poll has responses
            takeSnapshot();
            noteLocalChange();
            sync(applicationContext);
        }

        // Runs on every call, including one where nothing changed, and sends only what
        // buildJSONObjectForPatch finds pending.
        syncResponsesInPatch(applicationContext);
        return responsesUpdatedCount;
    }

    @Override
    public void clearResponsesInTransaction(Realm realm) {
        realm.beginTransaction();
        clearResponses();
        realm.commitTransaction();
    }
    private void clearResponses() {
        // Every response captured before this instant is removed below, and later decodes or
        // server responses captured before it are ignored.
        poll.setCleared(new Date().getTime());
        // A cleared poll drops its snapshot, so the next first response snapshots the question
        // afresh.
        clearSnapshot();
        noteLocalChange();

        removeResponsesOlderThanClearedFromRealm();

        // Counts are recomputed after removal, so a fully cleared poll has count 0 and maxCaptured
        // 0.
        updateResponseCount();
        updateMaxCaptured();
    }

    @Override
    public ArrayList<StudentResponse> getAllResponses(Realm realm) {
        ArrayList<StudentResponse> allResponses = new ArrayList<>();

        // Assigned entries come first, in student card order, followed by unassigned responses in
        // response card order.
        allResponses.addAll(getAssignedResponses(realm));
        allResponses.addAll(getUnassignedResponses());

        return allResponses;
    }
    /**
     * Responses whose student id fails the wrapper's validity check are left out; if two responses
     * name the same student, the later one in the list is the one kept.
     */
    private Map<String, RealmResponse> getResponsesByStudentMongoId() {
        Map<String, RealmResponse> responsesMap = new HashMap<>();

        for (RealmResponse response : poll.getResponses()) {
            if (new ResponseWrapper(response).isStudentMongoIdValid()) {
                responsesMap.put(response.getStudentMongoId(), response);
            }
        }

        return responsesMap;
    }
    private ArrayList<StudentResponse> getAssignedResponses(Realm realm) {
        Map<String, RealmResponse> responsesByStudentMongoId = getResponsesByStudentMongoId();

        ArrayList<StudentResponse> assignedResponses = new ArrayList<>();

        // One entry per student in the section; the response side is null for a student who has
        // not answered.
        for (RealmStudent student : new SectionWrapper(poll.getSection()).getStudents(realm)) {
            RealmResponse response = responsesByStudentMongoId.get(student.getMongoId());
            assignedResponses.add(new StudentResponse(
                    new StudentWrapper(student),
                    (response == null) ? null : new ResponseWrapper(response)
            ));
        }

        // Ascending by the student's card number, by subtraction.
        Collections.sort(assignedResponses, new Comparator<StudentResponse>() {
            @Override
            public int compare(StudentResponse o1, StudentResponse o2) {
                return o1.student.getCardNumber() - o2.student.getCardNumber();
            }
        });

        return assignedResponses;
    }
    private ArrayList<StudentResponse> getUnassignedResponses() {
        ArrayList<StudentResponse> unassignedResponses = new ArrayList<>();

        for (RealmResponse response : poll.getResponses()) {
            // A response counts as unassigned when it has no student id or its student link is
            // missing, even if the id is set.
            if (response.getStudentMongoId() == null || response.getStudent() == null) {
                unassignedResponses.add(new StudentResponse(null, new ResponseWrapper(response)));
            }
        }

        Collections.sort(unassignedResponses, new Comparator<StudentResponse>() {
            @Override
            public int compare(StudentResponse o, StudentResponse t1) {
                return o.response.getCardNumber() - t1.response.getCardNumber();
            }
        });

        return unassignedResponses;
    }

    @Override
    public Map<String, Integer> getAnswerCountsMap() {
        // Starts from the question's choices each at zero, so choices nobody picked still appear
        // in the result.
        Questionable question = getSnapshottedOrReferencedQuestion();
        Map<String, Integer> counts = question.getEmptyAnswerCountsMap();

        Map<String, Integer> invalidCounts = new LinkedHashMap<>();

        for (RealmResponse response : poll.getResponses()) {
            String answer = response.getAnswer();

            // Answers outside the choice map are tallied separately, so they never mix into a
            // choice's count.
            if (counts.containsKey(answer)) {
                counts.put(answer, counts.get(answer) + 1);
            } else {
                int count = (invalidCounts.containsKey(answer)) ? invalidCounts.get(answer) : 0;
                count++;
                invalidCounts.put(answer, count);
            }
        }

        // The off-choice answers are added to the map after all choices, in sorted order. Example:
        // choices A to D with answers A, A, E gives A=2, B=0, C=0, D=0, then E=1.
        Set<String> invalidAnswers = new TreeSet<>(invalidCounts.keySet());

        for (String answer : invalidAnswers) {
            counts.put(answer, invalidCounts.get(answer));
        }

        return counts;
    }

    @Override
    public int getResponseCount() {
        return poll.getResponseCount();
    }
    @Override
    public long getMaxCaptured() {
        return poll.getMaxCaptured();
    }
    @Override
    public double calculatePercentCorrect() {
        double percentCorrect;

        Questionable question = getSnapshottedOrReferencedQuestion();
        if (question == null || question.noCorrectChoice()) {
            // -1 marks a poll that cannot be graded, unlike 0, which means nobody answered
            // correctly.
            percentCorrect = -1; // nothing to grade without a correct choice
        } else {
            Map<String, Integer> answerCountsMap = getAnswerCountsMap();

            int countCorrect = 0;
            int countTotal = 0;

            for (Map.Entry<String, Integer> item : answerCountsMap.entrySet()) {
                int count = item.getValue();
                String answer = item.getKey();

                // Only answers that are valid choices enter the total. Example: correct A picked 3
                // times, B once and off-choice E twice gives 3 * 100.0 / 4 = 75.0, with E ignored.
                if (question.isValidChoice(answer)) {
                    countTotal += count;

                    if (question.isCorrect(answer)) countCorrect += count;
                }
            }

            // Nothing to grade without a valid answer either.
            percentCorrect = (countTotal == 0) ? -1 : countCorrect * 100.0 / countTotal;
        }

        return percentCorrect;
    }

    private void takeSnapshot() {
        // stores JSON snapshot of question
        poll.setSnapshotJSON(new QuestionWrapper(poll.getQuestion()).buildJSONObject().toString());
        getExtras().nullifySnapshot();
    }
    private void clearSnapshot() {
        // Empty string is treated as no snapshot by buildJSONObject and by the snapshot check
        // after decoding.
        poll.setSnapshotJSON("");
        getExtras().nullifySnapshot();
    }

    /**
     * Scans every response; an empty list gives 0.
     */
    private void updateMaxCaptured() {
        long maxCaptured = 0;
        for (RealmResponse response : poll.getResponses()) {
            if (response.getCaptured() > maxCaptured) {
                maxCaptured = response.getCaptured();
            }
        }
        poll.setMaxCaptured(maxCaptured);
    }
    private void updateResponseCount() {
        poll.setResponseCount(poll.getResponses().size());
    }
    /**
     * Public entry for recomputing both cached fields outside the update paths that already do it.
     */
    public void updateCachedFields() {
        updateResponseCount();
        updateMaxCaptured();
    }

    @Override
    protected PollExtras getExtras() {
        // Valid only because extrasFactory builds PollExtras.
        return (PollExtras) getExtras(extrasFactory);
    }

    /**
     * Keyed by the same two link names the four link methods below accept; each relation pairs the
     * JSON key with the field that stores the parent's mongo id.
     */
    public static HashMap<String, RealmRelation> parentRelations = new HashMap<>();
    static {
        parentRelations.put("sectionId", new RealmRelation<>(
                getCollectionEndpointStatic(),
                "sectionId",
                "sectionMongoId",
                RealmSection.class,
                RealmPoll.class
        ));
        parentRelations.put("questionId", new RealmRelation<>(
                getCollectionEndpointStatic(),
                "questionId",
                "questionMongoId",
                RealmQuestion.class,
                RealmPoll.class
        ));
    }

    @Override
    protected HashMap<String, RealmRelation> getParentRelations() {
        return parentRelations;
    }

    @Override
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String linkName) {
        T parent;
        // Any name other than the two in parentRelations throws UnknownNameException, as do the
        // three methods after this.
        if (linkName.equals("sectionId")) {
            //noinspection unchecked
            parent = (T) poll.getSection();
        } else if (linkName.equals("questionId")) {
            //noinspection unchecked
            parent = (T) poll.getQuestion();
        } else {
            throw new UnknownNameException("PollWrapper", "key", linkName);
        }
        return parent;
    }

    @Override
    protected void setParentMongoEntityByLinkName(String linkName, RealmSyncable parent) {
        if (linkName.equals("sectionId")) {
            poll.setSection((RealmSection) parent);
        } else if (linkName.equals("questionId")) {
            poll.setQuestion((RealmQuestion) parent);
        } else {
            throw new UnknownNameException("PollWrapper", "key", linkName);
        }
    }
    @Override
    protected String getMongoForeignKey(String linkName) {
        String foreignKey;
        if (linkName.equals("sectionId")) {
            foreignKey = poll.getSectionMongoId();
        } else if (linkName.equals("questionId")) {
            foreignKey = poll.getQuestionMongoId();
        } else {
            throw new UnknownNameException("PollWrapper", "key", linkName);
        }
        return foreignKey;
    }
    @Override
    protected void setMongoForeignKey(String linkName, String mongoId) {
        if (linkName.equals("sectionId")) {
            poll.setSectionMongoId(mongoId);
        } else if (linkName.equals("questionId")) {
            poll.setQuestionMongoId(mongoId);
        } else {
            throw new UnknownNameException("PollWrapper", "key", linkName);
        }
    }

    private static final String JSON_KEY_SNAPSHOT = "snapshot";
    private static final String JSON_KEY_PLANNED = "planned";
    private static final String JSON_KEY_CLEARED = "cleared";

    @Override
    protected JSONObject buildJSONObject() {
        JSONObject entityJSONObject = super.buildJSONObject();

        try {
            // The parents go out as their mongo id strings rather than as nested objects.
            entityJSONObject.put("question", poll.getQuestionMongoId());
            entityJSONObject.put("section", poll.getSectionMongoId());
            // An empty or missing snapshot is sent as JSON null; otherwise the stored string is
            // parsed back into a nested object.
            JSONUtils.putInJSONObjectGuarded(entityJSONObject, JSON_KEY_SNAPSHOT,
                    (poll.getSnapshotJSON() == null || poll.getSnapshotJSON().isEmpty()) ?
                            JSONObject.NULL : JSONUtils.getJSONObjectFromStringGuarded(poll.getSnapshotJSON()));
            RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, JSON_KEY_PLANNED, poll.getPlanned());
            RalvibexDateUtils.putLongDateInJSONIfNotNull(entityJSONObject, JSON_KEY_CLEARED, poll.getCleared());
        } catch (JSONException ignored) { }

        return entityJSONObject;
    }
    @Override
    protected void updateFieldsFromJSONObject(JSONObject entityJSONObject) {
        super.updateFieldsFromJSONObject(entityJSONObject);

        poll.setQuestionMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "question"));
        poll.setSectionMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, "section"));
        // The snapshot is stored as the string read from the JSON, and the cached snapshot is
        // dropped so it is rebuilt from that string.
        poll.setSnapshotJSON(JSONUtils.getStringFromJSONGuardedEmptyIfNull(entityJSONObject, JSON_KEY_SNAPSHOT));
        getExtras().nullifySnapshot();

        long planned = RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, JSON_KEY_PLANNED);
        // A missing or zero planned time is replaced with the flipped creation time, the same
        // value flipTimestamp sets during migration.
        if (planned == 0) {
            planned = getFlippedTimestamp(poll.getUserCreated(), poll.getCreated());
        }
        poll.setPlanned(planned);
        // A missing cleared time reads as 0, so no capture is ignored.
        poll.setCleared(RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(entityJSONObject, JSON_KEY_CLEARED));
    }

    @Override
    public void updateNonSyncableChildrenFromJSONObject(JSONObject entityJSONObject, Context applicationContext, Realm realm) {
        updateResponsesFromJSONObject(entityJSONObject, applicationContext, realm);
    }

    @Override
    public Boolean alwaysUpdateNonSyncableChildren() {
        // Responses are merged from the server JSON on every update.
        return true;
    }

    private void removeResponsesInCollectionFromRealm(Collection<RealmResponse> collection) {
        if (collection.size() > 0) {
            // Copies into an array first, so removing objects from Realm does not disturb
            // iteration when the collection is a live list such as poll.getResponses().
            RealmResponse[] responseArray = new RealmResponse[collection.size()];
            RealmResponse[] responsesToRemoveArray = collection.toArray(responseArray);

            for (int i = 0; i < responsesToRemoveArray.length; i++) {
                responsesToRemoveArray[i].removeFromRealm();
            }
        }
    }
    private void removeResponsesOlderThanClearedFromRealm() {
        // Collected first and removed afterwards for the same reason: removing while iterating the
        // poll's own list would change it mid-loop.
        ArrayList<RealmResponse> responsesToRemove = new ArrayList<>();

        for (RealmResponse response : poll.getResponses()) {
            if (response.getCaptured() < poll.getCleared()) {
                responsesToRemove.add(response);
            }
        }

        removeResponsesInCollectionFromRealm(responsesToRemove);
    }

    private void updateResponsesFromJSONObject(JSONObject pollJSONObject, Context applicationContext, Realm realm) {
        JSONArray responsesJSONArray = JSONUtils.getJSONArrayFromJSONObjectGuarded(pollJSONObject, "responses");

        // Pruning before the merge keeps responses older than the clear out of the comparisons
        // below.
        removeResponsesOlderThanClearedFromRealm();

        // Keyed by card number; each local response removes its card from this map, so only
        // server-only cards remain for the second loop.
        SparseArray<JSONObject> responsesByCardNumberFromJSON = getSparseArrayFromResponsesJSONArray(responsesJSONArray);

        Map<String, RealmStudent> studentsByMongoId = new SectionWrapper(poll.getSection()).getStudentsByMongoId(realm);
        Map<String, RealmResponse> responsesByStudentMongoId = getResponsesByStudentMongoId();

        // Set when the server still holds responses captured before the local clear, so the whole
        // poll is resent to carry the clear time.
        Boolean gottaTellServerAboutCleared = false;

        for (RealmResponse response : poll.getResponses()) {
            int cardNumber = response.getCardNumber();
            JSONObject responseJSONObject = responsesByCardNumberFromJSON.get(cardNumber);
            if (responseJSONObject != null) {
                long remoteCaptured = RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(responseJSONObject, "captured");
                // Example: with cleared at 100, a server card 5 captured at 80 is ignored and
                // raises the flag.
                if (remoteCaptured < poll.getCleared()) {
                    gottaTellServerAboutCleared = true;
                } else if (response.getCaptured() < remoteCaptured) {
                    ResponseWrapper responseWrapper = new ResponseWrapper(response);
                    responseWrapper.updateFromJSONObject(responseJSONObject);

                    resolveStudentConflictsForResponse(response, responsesByStudentMongoId);

                    RealmStudent student = studentsByMongoId.get(response.getStudentMongoId());
                    responseWrapper.updateParentLinksToMatchMongoForeignKeys(applicationContext, realm, (student != null) ? new StudentWrapper(student) : null);
                } else if (response.getCaptured() > remoteCaptured) {
                    getExtras().cardsToPatch.add(response.getCardNumber());
                }
            } else {
                // A card the server lacks is queued for the patch.
                getExtras().cardsToPatch.add(response.getCardNumber());
            }

            responsesByCardNumberFromJSON.remove(cardNumber);
        }

        for (int i = 0; i < responsesByCardNumberFromJSON.size(); i++) {
            int cardNumber = responsesByCardNumberFromJSON.keyAt(i);
            JSONObject responseJSONObject = responsesByCardNumberFromJSON.valueAt(i);

            long remoteCaptured = RalvibexDateUtils.getLongDateFromJSONObjectGuardedZeroIfNull(responseJSONObject, "captured");
            // A server-only card captured before the clear is not recreated locally.
            if (remoteCaptured < poll.getCleared()) {
                gottaTellServerAboutCleared = true;
            } else {
                ResponseWrapper responseWrapper = ResponseWrapper.create(cardNumber, realm);
                responseWrapper.updateFromJSONObject(responseJSONObject);

                resolveStudentConflictsForResponse(responseWrapper.getEntity(), responsesByStudentMongoId);

                RealmStudent student = studentsByMongoId.get(responseWrapper.getEntity().getStudentMongoId());
                responseWrapper.updateParentLinksToMatchMongoForeignKeys(applicationContext, realm, (student != null) ? new StudentWrapper(student) : null);
                // A new response is only appended after its fields and links are set.
                poll.getResponses().add(responseWrapper.getEntity());
            }
        }

        updateResponseCount();
        updateMaxCaptured();

        if (gottaTellServerAboutCleared) {
            sync(applicationContext);
        }

        // With nothing queued, the sync mark moves up to the newest capture, so the next patch
        // sends only responses captured later.
        if (getExtras().cardsToPatch.size() == 0) {
            poll.setResponsesSynced(poll.getMaxCaptured());
        }
        syncResponsesInPatch(applicationContext);
    }

    private static SparseArray<JSONObject> getSparseArrayFromResponsesJSONArray(JSONArray entitiesJSONArray) {
        SparseArray<JSONObject> entitiesHashMap = new SparseArray<>();

        for (int i = 0; i < entitiesJSONArray.length(); i++) {
            JSONObject entityJSONObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(entitiesJSONArray, i);

            // A response without a card number is keyed as -1; for duplicate cards the later
            // object wins.
            int cardNumber = JSONUtils.getIntFromJSONGuarded(entityJSONObject, "card", -1);

            entitiesHashMap.put(cardNumber, entityJSONObject);
        }

        return entitiesHashMap;
    }

    private void resolveStudentConflictsForResponse(RealmResponse response, Map<String, RealmResponse> responsesByStudentMongoId) {
        // A response is only checked against another response holding the same student on a
        // different card.
        if (new ResponseWrapper(response).isStudentMongoIdValid()) {
            RealmResponse matchingResponse = responsesByStudentMongoId.get(response.getStudentMongoId());
            if (matchingResponse != null && matchingResponse.getCardNumber() != response.getCardNumber()) {
                // The response with the older capture loses its student; on equal captures the
                // already-mapped one loses. Example: card 4 captured at 200 claims a student held
                // by card 9 captured at 150, so card 9 loses the student.
                if (response.getCaptured() < matchingResponse.getCaptured()) {
                    boolean nullified = new ResponseWrapper(response).nullifyStudent();

                    // Both cards are queued only when nullifyStudent reports a change, so the
                    // server hears of both sides of the move.
                    if (nullified) {
                        getExtras().cardsToPatch.add(response.getCardNumber());
                        getExtras().cardsToPatch.add(matchingResponse.getCardNumber());
                    }
                } else {
                    boolean nullified = new ResponseWrapper(matchingResponse).nullifyStudent();

                    if (nullified) {
                        getExtras().cardsToPatch.add(response.getCardNumber());
                        getExtras().cardsToPatch.add(matchingResponse.getCardNumber());
                    }
                }
            }
        }
    }

    private SparseArray<RealmResponse> getResponsesByCardNumberSparseArray() {
        // Later responses overwrite earlier ones sharing a card number.
        SparseArray<RealmResponse> responsesMap = new SparseArray<>();

        for (RealmResponse response : poll.getResponses()) {
            responsesMap.put(response.getCardNumber(), response);
        }

        return responsesMap;
    }
    private JSONObject buildJSONObjectForPatch() {
        JSONArray responsesJSONArray = new JSONArray();

        // Pass one sends every response captured after the sync mark, and takes its card out of
        // the queue so it is not sent twice.
        if (poll.getMaxCaptured() > poll.getResponsesSynced()) {
            for (RealmResponse response : poll.getResponses()) {
                if (response.getCaptured() > poll.getResponsesSynced()) {
                    responsesJSONArray.put(new ResponseWrapper(response).buildJSONObject());

                    if (getExtras().cardsToPatch.contains(response.getCardNumber())) {
                        getExtras().cardsToPatch.remove(Integer.valueOf(response.getCardNumber()));
                    }
                }
            }
        }

        // Pass two drains the queue entirely, sending each still-present card's response whether
        // or not it is newer than the mark.
        if (getExtras().cardsToPatch.size() > 0) {
            SparseArray<RealmResponse> responsesByCardNumber = getResponsesByCardNumberSparseArray();

            Iterator<Integer> iterator = getExtras().cardsToPatch.iterator();
            while (iterator.hasNext()) {
                int cardNumber = iterator.next();

                RealmResponse response = responsesByCardNumber.get(cardNumber);

                // A card whose response was cleared since has none and is dropped.
                if (response != null) {
                    responsesJSONArray.put(new ResponseWrapper(response).buildJSONObject());
                }

                iterator.remove();
            }
        }

        JSONObject pollPatchJSONObject;
        // Null means nothing to send, which makePatchRequest turns into a failure result without a
        // network call.
        if (responsesJSONArray.length() == 0) {
            pollPatchJSONObject = null;
        } else {
            pollPatchJSONObject = new JSONObject();
            JSONUtils.putInJSONObjectGuarded(pollPatchJSONObject, "responses", responsesJSONArray);
        }

        return pollPatchJSONObject;
    }

    private void syncResponsesInPatch(final Context applicationContext) {
        if (NetUtils.isNetworkOnline(applicationContext)) {
            // A poll with no mongo id has no endpoint to patch, so a full sync is run instead.
            if (!hasMongoId()) {
                // we can't patch a poll that hasn't been synced yet- just do that instead!
                sync(applicationContext);
            } else {
                // Only the uuid crosses to the background thread, where a fresh Realm instance
                // reloads the poll, since Realm objects are tied to the thread that opened them.
                final String uuid = poll.getUuid();

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Realm realm = Realm.getDefaultInstance();
                        PollWrapper pollWrapper = (PollWrapper) SyncableWrapper.buildForUuid(RealmPoll.class, uuid, realm);
                        // When another push already holds this poll's lock the task does nothing,
                        // and queued cards wait for a later call.
                        if (pollWrapper.getExtras().acquireSyncResponsesLock()) {
                            pollWrapper.performResponsesSync(applicationContext, realm);

                            pollWrapper.getExtras().releaseSyncResponsesLock();
                        }

                        // The task's own Realm instance is closed whether or not the lock was
                        // taken.
                        realm.close();

                        return null;
                    }
                }.execute();
            }
        }
    }
    public void performResponsesSync(Context applicationContext, Realm realm) {
        // Read before the request, so a response captured while the request runs stays above the
        // new sync mark and goes out next time.
        long maxCaptured = poll.getMaxCaptured();
        Ralvibex.RequestResult result = makePatchRequest(applicationContext);
        if (result.type == Ralvibex.RequestResultType.SUCCESS) {
            // 410 deletes the local poll and its responses; other codes below 400 advance the sync
            // mark; any other result leaves it unchanged for a retry.
            if (result.code == 410) {
                // gone- the poll no longer exists on the server

                realm.beginTransaction();
                removeEntityFromRealm();
                realm.commitTransaction();
            } else if (result.code < 400) {
                realm.beginTransaction();
                poll.setResponsesSynced(maxCaptured);
                realm.commitTransaction();
            }
        }
    }

    protected Ralvibex.RequestResult makePatchRequest(Context applicationContext) {
        JSONObject pollPatchJSONObject = buildJSONObjectForPatch();

        // An empty patch comes back as FAILURE, so performResponsesSync leaves the sync mark where
        // it was.
        return (pollPatchJSONObject == null) ? new Ralvibex.RequestResult(Ralvibex.RequestResultType.FAILURE) :
                SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.PATCH, getEntityEndpoint(), pollPatchJSONObject.toString(), applicationContext);
    }

    /**
     * Static so the parentRelations initialiser can use it before any instance exists.
     */
    public static String getCollectionEndpointStatic() {
        return "polls";
    }
    @Override
    public String getCollectionEndpoint() {
        return getCollectionEndpointStatic();
    }

    @Override
    protected void prepareForRemovalFromRealm() {
        // The poll's responses are deleted before the poll itself is removed.
        removeResponsesInCollectionFromRealm(poll.getResponses());
    }

    @Override
    public String toPrettyString() {
        String string = super.toPrettyString();

        string += " question=" + ((poll.getQuestion() == null) ? "null" : poll.getQuestion().getUuid());
        string += " questionMongoId=" + poll.getQuestionMongoId();

        string += " section=" + ((poll.getSection() == null) ? "null" : poll.getSection().getUuid());
        string += " sectionMongoId=" + poll.getSectionMongoId();

        string += " planned=" + poll.getPlanned();
        string += " responsesSynced=" + poll.getResponsesSynced();
        string += " cleared=" + poll.getCleared();

        string += " cardsToPatch.size=" + getExtras().cardsToPatch.size();

        // Fetches the snapshot twice, once for the null test and once to print it.
        string += " snapshot=" + ((getExtras().getSnapshot(poll) == null) ? "null" : getExtras().getSnapshot(poll).toPrettyString());
        string += " snapshotJSON=" + poll.getSnapshotJSON();

        return string;
    }

    /**
     * Mapping function that wraps each stored poll, for use with Filter.
     */
    public static Filter.Function<RealmPoll, PollWrapper> wrapPoll = new Filter.Function<RealmPoll, PollWrapper>(){
        @Override
        public PollWrapper apply(RealmPoll poll) {
            return new PollWrapper(poll);
        }
    };

    public static long getFlippedTimestamp(long userCreated, long created) {
        long now = 1577836800000L; // 2020-01-01 UTC
        long key = 315532800000L; // 1980-01-01 UTC

        // A random offset from 0 up to Integer.MAX_VALUE milliseconds, used only when the creation
        // time is not after key.
        long difference = (long) (Math.random() * Integer.MAX_VALUE);

        // A non-positive userCreated falls back to created.
        if (userCreated <= 0) userCreated = created;

        // Later creation gives a smaller result: userCreated = key + 1000 yields now - key - 1000,
        // while any time at or before key yields now - key - difference, spreading such polls by
        // the random offset.
        return now - ( (userCreated > key) ? userCreated : key + difference );
    }

    /**
     * Pairs a student with a response for list display; student is null for an unassigned
     * response, and response is null for a student who has not answered.
     */
    public class StudentResponse {
        public Student student;
        public Response response;

        public StudentResponse(Student student, Response response) {
            this.student = student;
            this.response = response;
        }
    }
}
