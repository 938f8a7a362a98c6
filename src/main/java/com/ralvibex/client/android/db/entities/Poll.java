package com.ralvibex.client.android.db.entities;

import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.getIntFromJSONGuarded;
import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.getJSONArrayFromJSONObjectGuarded;
import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.getJSONObjectFromJSONArrayGuarded;
import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.getJSONObjectFromStringGuarded;
import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.getStringFromJSONGuarded;
import static com.ralvibex.client.android.db.entities.Entity.JSONUtils.putInJSONObjectGuarded;
import static com.ralvibex.client.android.utils.RalvibexDateUtils.getDateFromJSONObjectGuarded;
import static com.ralvibex.client.android.utils.RalvibexDateUtils.isOlder;
import static com.ralvibex.client.android.utils.RalvibexDateUtils.putDateInJSONIfNotNull;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.PollDao;
import com.ralvibex.client.android.db.dao.impl.PollDaoImpl;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.utils.Ralvibex.PollFilterType;
import com.ralvibex.client.android.utils.Ralvibex.RequestResult;
import com.ralvibex.client.android.utils.Ralvibex.RequestResultType;
import com.ralvibex.client.android.utils.Ralvibex.RequestType;
import com.ralvibex.client.android.utils.RalvibexDateUtils.TimestampComparison;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = PollDaoImpl.class)
public class Poll extends MongoEntity {

	/*** Constants ***/
	
	// Our Tag
	private static final String TAG = "Poll";

	// Get the dao class associated with this entity
	public static final Class<?> daoClass = PollDao.class;

	// Foreign collections
	private static final String RESPONSES_COLUMN = "responses";
	public static HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections =
			new HashMap<Class<? extends Entity>, ForeignCollectionNames>();
	
	// Column names
	public static final String SECTION_KEY = "sectionId";
	public static final String SECTION_MONGO_KEY = "sectionMongoId";
	public static final String QUESTION_KEY = "questionId";
	public static final String QUESTION_MONGO_KEY = "questionMongoId";
	public static final String PLANNED_AT_COLUMN_NAME = "plannedAt";

	// Mongo foreign keys
	public static HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames;
	static {
		// Responses join back to a poll through their "pollId" column.
		foreignCollections.put(Response.class, new ForeignCollectionNames(RESPONSES_COLUMN,
				"pollId", NO_MONGO_KEY));

		mongoForeignKeyNames = new HashMap<Class<? extends MongoEntity>, String>();
		mongoForeignKeyNames.put(Section.class, SECTION_KEY);
		mongoForeignKeyNames.put(Question.class, QUESTION_KEY);
	}

	
	
	/*** Fields ***/
	
	@DatabaseField
	public Date responsesUpdatedToNetworkAt;
	
	@DatabaseField(columnName = QUESTION_KEY, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private Question question;

	@DatabaseField(columnName = SECTION_KEY, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	public Section section;
	
	@DatabaseField
	public String sectionMongoId;

	@DatabaseField
	private String questionMongoId;
	
	@DatabaseField
	public Date plannedAt;

	@DatabaseField
	private Date clearedAt;
	
	@DatabaseField
	public String snapshotJSON;
	
	private SnapshotQuestion snapshot;

	/**
	 * Responses are loaded in card number order.
	 */
	@ForeignCollectionField(columnName=RESPONSES_COLUMN, orderColumnName = "cardNumber")
	public ForeignCollection<Response> responses;
	
	

	/*** Variables ***/
	
	private Boolean syncResponsesPending = false;
	/**
	 * Cards that must go in the next patch whatever their capture time. This is held in memory
	 * only and is not a database column.
	 */
	Set<Integer> cardsToPatch = new ConcurrentSkipListSet<Integer>();
	

	/*** Constructors ***/
	
	public Poll() {
	}
	
	public Poll(String mongoId) {
		super(mongoId);
	}
	
	
	/*** Static Builders ***/

	public static Poll createNew(Section s, Question q) {
		Poll p = new Poll();
		p.setDefaults();

		p.section = s;
		p.question = q;

		return p;
	}
	
	
	/*** Methods - CRUD Overrides ***/
	
	public void syncQuestion(Context c) {
		question.sync(c);
	}

	@Override
	protected Boolean alwaysUpdateEntityDependents(){ return true; }

	
	/**
	 * HISTORY matches polls that have responses and QUEUE matches polls without. Any other filter
	 * type matches nothing.
	 */
	public Boolean matchesFilter(PollFilterType pollFilterType) {
		return (getResponseCount() > 0 && pollFilterType == PollFilterType.HISTORY)
				|| (getResponseCount() == 0 && pollFilterType == PollFilterType.QUEUE);
	}

	
	/**
	 * Keeps the mongo foreign key in step with the object. createNew assigns the fields directly,
	 * so it leaves both mongo ids unset.
	 */
	public void setQuestion(Question question){
		this.question = question;
		this.questionMongoId = question.getMongoId();
		updateClientModifiedAt();
	}

	public void setSection(Section section){
		this.section = section;
		this.sectionMongoId = section.getMongoId();
		updateClientModifiedAt();
	}
	
	public Question getQuestion() {
		return question;
	}	
	
	/**
	 * The stored snapshot is parsed once, lazily. Without a snapshot the live question is used.
	 */
	public Questionable getSnapshottedOrReferencedQuestion() {
		if (snapshot == null && snapshotJSON != null)
			snapshot = SnapshotQuestion.buildFromJSONString(snapshotJSON);
		return snapshot != null ? snapshot : question;
	}
	
	private void takeSnapshot() {
		JSONObject snapshotJSONObject = question.buildJSONObject();
		snapshotJSON = snapshotJSONObject.toString();
		snapshot = SnapshotQuestion.buildFromJSONString(snapshotJSON);
	}
	
	private void clearSnapshot() {
		snapshotJSON = null;
		snapshot = null;
	}
	
	public Map<String, Response> getResponsesByStudentMongoId() {
		Map<String, Response> responsesByStudentMongoId = new HashMap<String, Response>();
		for(Response r : responses) {
			if(r.isStudentMongoIdValid())
				responsesByStudentMongoId.put(r.getStudentMongoId(), r);
		}
		return responsesByStudentMongoId;
	}

	public SparseArray<Response> getResponsesByCardNumberSparseArray() {
		SparseArray<Response> responsesByCardNumber = new SparseArray<Response>();
		for(Response r : responses) {
			responsesByCardNumber.put(r.getCardNumber(), r);
		}
		return responsesByCardNumber;
	}
	
	public ArrayList<StudentResponse> getAssignedResponses() {
		Map<String, Response> responsesByStudentMongoId = getResponsesByStudentMongoId();

		ArrayList<StudentResponse> assignedResponses = new ArrayList<Poll.StudentResponse>();
		for(Student student : section.getStudents()) {
			Response response = responsesByStudentMongoId.get(student.getMongoId());
			assignedResponses.add(new StudentResponse(student, response));
		}
		
		Collections.sort(assignedResponses, new Comparator<StudentResponse>(){
			@Override
			public int compare(StudentResponse sr1, StudentResponse sr2) {
				return sr1.student.cardNumber - sr2.student.cardNumber;
			}
		});
		
		return assignedResponses;
	}
	
	public class StudentResponse {
		public Student 	 student;
		public Response response;

		public StudentResponse(Student student, Response response) {
			this.student = student;
			this.response = response;
		}
	}

	public ArrayList<StudentResponse> getUnassignedResponses() {
		ArrayList<StudentResponse> unassignedResponses = new ArrayList<Poll.StudentResponse>();
		for(Response r : responses) {
			// A response counts as unassigned if it has no student mongo id or its student cannot
			// be resolved.
			if(r.getStudentMongoId() == null || r.getStudent() == null) 
				unassignedResponses.add(new StudentResponse(null, r));
		}

		Collections.sort(unassignedResponses, new Comparator<StudentResponse>(){
			@Override
			public int compare(StudentResponse sr1, StudentResponse sr2) {
				return sr1.response.getCardNumber() - sr2.response.getCardNumber();
			}
		});

		return unassignedResponses;
		
	}
	
	public ArrayList<StudentResponse> getAllResponses() {
		ArrayList<StudentResponse> allResponses = new ArrayList<Poll.StudentResponse>();
		allResponses.addAll(getAssignedResponses());
		allResponses.addAll(getUnassignedResponses());
		return allResponses;
	}
	
	/**
	 * Starts from the question's choices at zero, in the question's own order. Answers that are
	 * not choices are then appended in alphabetical order. For example, with choices A–D and
	 * answers A, A, C, Z the result is {A:2, B:0, C:1, D:0, Z:1}.
	 */
	public Map<String, Integer> getAnswerCountsMap() {
		Map<String, Integer> emptyCountsMap = getSnapshottedOrReferencedQuestion().getEmptyAnswerCountsMap();
		Map<String, Integer> invalidResponseCountsMap = new LinkedHashMap<String, Integer>();
		for(Response r : responses) {
			String answer = r.getAnswer();
			if(emptyCountsMap.containsKey(answer)) {
				emptyCountsMap.put(answer, emptyCountsMap.get(answer)+1);
			}
			else {
				Integer count = 0;
				if(invalidResponseCountsMap.containsKey(answer))
					count = invalidResponseCountsMap.get(answer);
				invalidResponseCountsMap.put(answer, count+1);
			}
		}
		
		// Add the invalid counts to the map in alphabetical order (set up tree and then add in order)
		Set<String> sortedInvalidAnswers = new TreeSet<String>(invalidResponseCountsMap.keySet());
		for(String invalidAnswer : sortedInvalidAnswers) {
			emptyCountsMap.put(invalidAnswer, invalidResponseCountsMap.get(invalidAnswer));
		}
		
		return emptyCountsMap;
	}
	
	public int getResponseCount() {
		return responses.size();
	}
	
	/**
	 * Returns -1 when there is no question or it has no correct choice. Answers that are not valid
	 * choices are left out of both counts. For example, 3 correct out of 4 valid answers gives
	 * 75.0. With no valid answers it also returns -1.
	 */
	public double calculatePercentCorrect() {

		double percentCorrect = -1;
					
		// Get the question for the poll, or the snapshotted question
		Questionable pollQuestion = getSnapshottedOrReferencedQuestion();
				
		// Don't want to actually go through with the check if question is null or has no correct answer, so:
		boolean validQuestion = pollQuestion != null && !pollQuestion.noCorrectChoice();
		
		if(validQuestion) {
			int responseCount = 0;
			int correctCount  = 0;
						
			// Get the array of answer counts list
			Map<String, Integer> answerCountsMap = getAnswerCountsMap();
			
			// Go through the responses, counting up the counts for each choice, and how many are "correct"
			for(Entry<String, Integer> e : answerCountsMap.entrySet()) {
				int choiceCount = e.getValue();
				String answer = e.getKey();
				
				// Don't count invalid choices
				if(!pollQuestion.isValidChoice(answer))
					continue;
				
				// Add count to total for the question
				responseCount += choiceCount;

				// Add count to total for correct choices for the question
				if(pollQuestion.isCorrect(answer))
					correctCount += choiceCount;
			}

			// Calculate the percent correct from this info
			if(responseCount > 0)
				percentCorrect = ((double)correctCount) * 100 / responseCount;
			
		}

		return percentCorrect;
	}

	
	/**
	 * Returns null when there are no responses.
	 */
	public Date calculateMaxCapturedAt() {
		Date maxCapturedAt = null;
		for(Response resp : responses) {
			if(maxCapturedAt == null
					|| resp.isNewerThan(maxCapturedAt)) {
				maxCapturedAt = resp.getCapturedAt();
			}
		}
		return maxCapturedAt;
	}

	/**
	 * Applies one scan's decodes to this poll's responses and returns how many responses were
	 * changed or created. Decodes captured before the poll was last cleared are dropped whole, so
	 * nothing is written and 0 is returned.
	 */
	public int updateResponsesFromDecodes(Decode[] decodes, Date decodesCapturedAt, Context context) {
		if(clearedAt != null && decodesCapturedAt.before(clearedAt))
			return 0;
		
		// Keyed by card number, so if one scan decodes the same card twice, only the last decode
		// is kept.
		SparseArray<String> decodesByCardNumber = new SparseArray<String>();
		for (Decode d : decodes) {
			decodesByCardNumber.put(d.getCardNumber(), d.getAnswer());
		}
		
		SparseArray<Student>  studentsByCardNumber = section.getStudentsByCardNumberSparseArray();
		Map<String, Response> responsesByStudentMongoId = getResponsesByStudentMongoId();
		
		int responsesUpdatedCount = 0;

		// First, update existing responses
		Iterator<Response> responseIter = responses.iterator();
		while(responseIter.hasNext()) {
			Response r = responseIter.next();
			
			// Once every decode has been matched to an existing response, the remaining responses
			// need no checking.
			if(decodesByCardNumber.size() == 0)
				break;
			
			int cardNumber = r.getCardNumber();
			String updatedAnswer = decodesByCardNumber.get(cardNumber);
			// A stored response captured after this scan is a broken precondition, not something
			// to merge, so an exception is thrown. Matched decodes are removed below, so the next
			// loop sees only cards with no response yet.
			if(updatedAnswer != null) {
				// Make sure that the response has not already been updated with something newer
				if(r.isNewerThan(decodesCapturedAt))
					throw new RuntimeException("Poll stored response is newer than decode!!!11");
			
				// If there is a student corresponding to this card
				Student s = studentsByCardNumber.get(cardNumber);
				if(s != null){
					
					// If there is another response associated with this student, correct it locally and mark that it needs to be patched to network
					Response studentResponse = responsesByStudentMongoId.get(s.getMongoId());
					// A student can hold only one response per poll. Their earlier response on
					// another card loses the student, is saved, and is queued for the next patch so
					// the server sees the change.
					if(studentResponse != null && studentResponse.getCardNumber() != cardNumber){
						studentResponse.nullifyStudent();
						studentResponse.update(context);
						cardsToPatch.add(studentResponse.getCardNumber());
						responsesUpdatedCount ++;
					}
				}
				
				// Now update this response with the fields
				r.updateWithAnswer(updatedAnswer, decodesCapturedAt, s);
				r.update(context);
				responsesUpdatedCount++;

				// Remove the decode so we can grab new responses if needed
				decodesByCardNumber.remove(cardNumber);
			} 
		}
		
		// Now create whatever remaining decodes have no corresponding response
		for(int i = 0; i < decodesByCardNumber.size(); i++) {
			// Adding to the foreign collection creates the response row. Every decode left here is
			// a card that had no response before this scan.
			responsesUpdatedCount++;
			int updatedCardNumber = decodesByCardNumber.keyAt(i);
			String updatedAnswer  = decodesByCardNumber.get(updatedCardNumber);
			Student s = studentsByCardNumber.get(updatedCardNumber);
			Response newResponse = Response.createNew(updatedCardNumber);
			newResponse.updateWithAnswer(updatedAnswer, decodesCapturedAt, s);
			responses.add(newResponse);
		}

		// Add a snapshot if needed (i.e. if we haven't already taken one, and we've gotten
		// some responses, then take the snapshot)
		if(snapshotJSON == null
				&& responses.size() > 0) {
			// The question is frozen the first time the poll has any responses. Later edits to the
			// question then don't change how these answers are scored. clearResponses drops the
			// snapshot so the next round takes a new one.
			takeSnapshot();
			updateClientModifiedAt();
			update(context);
		}

		return responsesUpdatedCount;
	}
	
	
	
	/*** Methods - Sync Abstractions ***/
	
	@Override
	protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
		return foreignCollections;
	}

	@Override
	protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
		return mongoForeignKeyNames;
	}
	
	@Override
	public ForeignCollection<? extends Entity> getForeignCollection(String foreignCollectionName) {
		if(foreignCollectionName.equals(RESPONSES_COLUMN))
			return responses;
		throw new UnknownNameException(TAG, "collection", foreignCollectionName);
	}

	@Override
	public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
		if (foreignKeyName.equals(SECTION_KEY))
			return section;
		else if(foreignKeyName.equals(QUESTION_KEY))
			return question;
		throw new UnknownNameException(TAG, "key", foreignKeyName);
	}
	
	@Override
	public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity parentEntity) {
		if (foreignKeyName.equals(SECTION_KEY))
			section = (Section) parentEntity;
		else if(foreignKeyName.equals(QUESTION_KEY))
			question = (Question) parentEntity;
		else throw new UnknownNameException(TAG, "key", foreignKeyName);
	}

	@Override
	public String getMongoForeignKey(String foreignKeyName) {
		if (foreignKeyName.equals(SECTION_KEY))
			return sectionMongoId;
		else if(foreignKeyName.equals(QUESTION_KEY))
			return questionMongoId;
		throw new UnknownNameException(TAG, "key", foreignKeyName);
	}
	
	@Override
	public void setMongoForeignKey(String foreignKeyName, String foreignKey) {
		if (foreignKeyName.equals(SECTION_KEY))
			sectionMongoId = foreignKey;
		else if(foreignKeyName.equals(QUESTION_KEY))
			questionMongoId = foreignKey;
		else throw new UnknownNameException(TAG, "key", foreignKeyName);
	}


	@Override
	public JSONObject buildJSONObject() {
		// Start with stuff that's present for all entities
		JSONObject pollJSONObject = super.buildJSONObject();
		
		try {
			pollJSONObject.put("question", questionMongoId);
			pollJSONObject.put("section",  sectionMongoId);
			// The snapshot is sent as a nested object, or as JSON null when there is none.
			putInJSONObjectGuarded(pollJSONObject, "snapshot", 
					snapshotJSON != null ? getJSONObjectFromStringGuarded(snapshotJSON) 
							: JSONObject.NULL);
			putDateInJSONIfNotNull(pollJSONObject, "planned",
					plannedAt);
			putDateInJSONIfNotNull(pollJSONObject, "cleared",
					clearedAt);

		} catch (JSONException e) {
			// Any JSON failure makes the whole object null, not a partly filled one.
			pollJSONObject = null;
		}

		return pollJSONObject;
	}

	
	@Override
	public void updateFieldsFromJSONObject(JSONObject pollJSONObject) {
		super.updateFieldsFromJSONObject(pollJSONObject);

		questionMongoId = getStringFromJSONGuarded(pollJSONObject, "question");
		sectionMongoId  = getStringFromJSONGuarded(pollJSONObject,  "section");
		snapshotJSON    = pollJSONObject.isNull("snapshot") ? null : getStringFromJSONGuarded(pollJSONObject,   "snapshot");
		snapshot = SnapshotQuestion.buildFromJSONString(snapshotJSON);
		plannedAt = getDateFromJSONObjectGuarded(pollJSONObject, "planned");
		clearedAt = getDateFromJSONObjectGuarded(pollJSONObject, "cleared");
	}
	
	@Override
	protected void setDefaults() {
		super.setDefaults();
		// Local responses captured before this moment are treated as already sent.
		responsesUpdatedToNetworkAt = new Date();
		plannedAt = new Date();
		// The epoch, earlier than any real capture time, so no response counts as cleared until
		// clearResponses runs.
		clearedAt = new Date(0);
	}
	

	
	
	
	/**
	 * Merges the server's responses for this poll into the local ones. Whichever copy has the
	 * newer capture time wins. Local responses the server lacks or has older are queued in
	 * cardsToPatch. At the end one patch is sent, and it works out its own capture watermark.
	 */
	public void updateResponsesFromJSONObject(JSONObject pollJSONObject, Context context) {

		// Get the responses as a sparse array (so the numbers match up)
		JSONArray responsesJSONArray = getJSONArrayFromJSONObjectGuarded(pollJSONObject, "responses");
		SparseArray<JSONObject> responsesByCardNumberFromJSON = getSparseArrayFromResponsesJSONArray(responsesJSONArray);
		
		// Create local maps to help us check if students/responses have already been updated
		SparseArray<Student> studentsByCardNumber = section.getStudentsByCardNumberSparseArray();
		Map<String, Response> responsesByStudentMongoId = getResponsesByStudentMongoId();
		
		// Go through local responses first, updating as needed w/ conflicts
		Boolean gottaTellServerAboutCleared = false;
		Iterator<Response> responseIter = responses.iterator();
		while(responseIter.hasNext()) {
			Response response = responseIter.next();
			
			// If this response is older than the poll's cleared at date, remove it
			if(isOlder(response.getCapturedAt(), clearedAt)){
				responsesByStudentMongoId.remove(response.getStudentMongoId());
				responseIter.remove();
				continue;
			}
			
			int cardNumber = response.getCardNumber();
			JSONObject responseJSONObject = responsesByCardNumberFromJSON.get(cardNumber);
			
			// If there is an object for this card, as well as a response for this card...
			if(responseJSONObject != null){

				// If this response has been cleared (and is older than the poll's cleared at),
				// then conflict resolution is already done client-side. Therefore we need
				// to send responses (and info that they've been cleared) back to dashboard.
				Date responseObjectCapturedAt = getDateFromJSONObjectGuarded(responseJSONObject, "captured");
				// The server still holds a response from before the clear, so it has not learned
				// of the clear yet. The poll itself is synced once after the loop.
				if(isOlder(responseObjectCapturedAt, clearedAt)){
					gottaTellServerAboutCleared = true;
				}
				else {
					
					// Get comparison
					TimestampComparison comparison = response.compareTo(responseJSONObject);
					
					// If the response is older than the one stored on the server, update it from JSON
					if (comparison == TimestampComparison.OLDER) {
						// The server copy is newer, so it replaces the local fields. A NEWER local
						// copy is queued for patching instead, and equal timestamps are left
						// alone.
						response.updateFieldsFromJSONObject(responseJSONObject);
						resolveStudentConflictsForResponse(response, responsesByStudentMongoId, context);
						response.updateLocalForeignKeysToMatchMongoForeignKeys(context,
								studentsByCardNumber.get(cardNumber));
						response.update(context);
					}
					else if (comparison == TimestampComparison.NEWER)
						cardsToPatch.add(response.getCardNumber());
				}
					
			}
			else {
				// The server has no response for this card, so the local one must be sent. In both
				// branches the card is then removed from the server map, so the next loop only
				// sees server-only cards.
				cardsToPatch.add(response.getCardNumber());
			}

			// Remove the object from the sparse array...
			responsesByCardNumberFromJSON.remove(cardNumber);
		}

		// Create whatever remaining responses have no corresponding object
		for(int i = 0; i < responsesByCardNumberFromJSON.size(); i++) {

			int cardNumber = responsesByCardNumberFromJSON.keyAt(i);
			JSONObject responseJSONObject = responsesByCardNumberFromJSON.valueAt(i);
			Date responseObjectCapturedAt = getDateFromJSONObjectGuarded(responseJSONObject, "captured");
			
			// If the response has been cleared (and is older than the poll's cleared at),
			// then we don't want it and need to tell our friendly neighborhood server
			// about that
			if(isOlder(responseObjectCapturedAt, clearedAt)){
				gottaTellServerAboutCleared = true;
			}
			else {
				// If mongo has a response that we *might* care about, create a response for that JSON
				// object and add it to our cool herd of responses. Check for student conflicts as we go.
				Response newResponse = Response.createNew(cardNumber);
				newResponse.updateFieldsFromJSONObject(responseJSONObject);
				resolveStudentConflictsForResponse(newResponse, responsesByStudentMongoId, context);
				newResponse.updateLocalForeignKeysToMatchMongoForeignKeys(context,
						studentsByCardNumber.get(cardNumber));
				responses.add(newResponse);
			}
		}

		// If we need to, send a sync up to let dashboard know it cleared responses in this poll
		if(gottaTellServerAboutCleared)
			sync(context);
		
		
		// Update the updatedToNetworkAt value if no cards need to be patched
		if (cardsToPatch.size() == 0) {
			// The network watermark only moves forward when nothing is queued. Otherwise queued
			// responses older than the new maximum would drop out of the next patch. It is null
			// when there are no responses.
			responsesUpdatedToNetworkAt = calculateMaxCapturedAt();
		}
		
		// Do the patch!
		syncResponsesInPatch(null, context);
	}

	
	
	
	
	
	public static SparseArray<JSONObject> getSparseArrayFromResponsesJSONArray(JSONArray entitiesJSONArray) {
		SparseArray<JSONObject> responsesByCardNumber = new SparseArray<JSONObject>();
		for(int i = 0; i < entitiesJSONArray.length(); i++){
			JSONObject entityJSONObject = getJSONObjectFromJSONArrayGuarded(entitiesJSONArray, i);
			// Entries without a "card" value are all keyed -1, and if two entries share a card
			// number the later one wins.
			int cardNumber = getIntFromJSONGuarded(entityJSONObject, "card", -1);
			responsesByCardNumber.put(cardNumber, entityJSONObject);
		}
		return responsesByCardNumber;
	}



	/**
	 * If two responses claim the same student, the one with the older capture loses the student.
	 * When the incoming response is the older one it is only changed in memory, and the caller
	 * saves it. Both cards are queued only if nullifyStudent reports a change.
	 */
	private void resolveStudentConflictsForResponse(Response response, Map<String, Response> responsesByStudentMongoId, Context context) {
		// If there is a student mongo id for this response...
		if(response.isStudentMongoIdValid()){
			// If there's another response locally that's conflicting (as in, corresponding to the
			// same student), unassign the student from the older one and mark both responses for patching
			Response conflictingResponse = responsesByStudentMongoId.get(response.getStudentMongoId());
			if(conflictingResponse != null && conflictingResponse.getCardNumber() != response.getCardNumber()){
				TimestampComparison responseComparison = response.compareTo(conflictingResponse);
				if(responseComparison == TimestampComparison.OLDER){
					if(response.nullifyStudent()){
						cardsToPatch.add(response.getCardNumber());
						cardsToPatch.add(conflictingResponse.getCardNumber());
					}
				}
				else {
					if(conflictingResponse.nullifyStudent()) {
						conflictingResponse.update(context);
						cardsToPatch.add(response.getCardNumber());
						cardsToPatch.add(conflictingResponse.getCardNumber());
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when there is nothing to send. Responses newer than responsesUpdatedToNetworkAt
	 * are always sent. cardsToPatch is emptied as it is read, so each build removes the queue.
	 */
	private JSONObject buildJSONObjectForPatch() {
		
		// Collect the responses that have to be sent to the network
		JSONArray responsesJSONArray = new JSONArray();
		
		for(Response r : responses) {
			
			// Always include responses updated locally since the last network update,
			// so they don't need to be patched again by card number below.
			if(r.isNewerThan(responsesUpdatedToNetworkAt)) {
				responsesJSONArray.put(r.buildJSONObject());
				if(cardsToPatch.contains(r.getCardNumber()))
					cardsToPatch.remove(r.getCardNumber());
			}
		}
		
		// Go through getting the cards that need to be added
		if(cardsToPatch.size() > 0) {
			// These cards are older than the watermark and were not sent above, so they are looked
			// up by card number. A card whose response was cleared since has none and is dropped.
			SparseArray<Response> responsesByCardNumber = getResponsesByCardNumberSparseArray();
			Iterator<Integer> cardsIter = cardsToPatch.iterator();
			while(cardsIter.hasNext()) {
				int cardNumber = cardsIter.next();
				Response r = responsesByCardNumber.get(cardNumber);
				if(r != null)
					responsesJSONArray.put(r.buildJSONObject());
				cardsIter.remove();
			}

		}
		
		// Create the poll JSON object only if there is anything to patch
		JSONObject pollPatchJSONObject = null;
		if(responsesJSONArray.length() != 0){
			pollPatchJSONObject = new JSONObject();
			putInJSONObjectGuarded(pollPatchJSONObject, "responses", responsesJSONArray);
		}
		
		return pollPatchJSONObject;
	}
	
	

	/**
	 * Responses captured before the new clear time are removed on the next merge with the server.
	 */
	public void clearResponses() {
		clearedAt = new Date();
		clearSnapshot();
		updateClientModifiedAt();
		responses.clear();
	}
	

	
	
	/**
	 * Only one background patch runs at a time, per the pending flag, and nothing is sent while
	 * offline. Without a mongo id a full sync is run instead of a patch.
	 */
	public void syncResponsesInPatch(final Date maxCapturedAt, final Context context) {
		if(syncResponsesPending || !NetUtils.isNetworkOnline(context))
			return;

		if (!hasMongoId()) {
			sync(context);
			return;
		}

		class SyncResponsesInPatchTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... nothing) {
				performResponsesSync(maxCapturedAt, context);
				syncResponsesPending = false;
				return null;
			}
		}
		syncResponsesPending = true;
		new SyncResponsesInPatchTask().execute();
	}

	
	
	public void performResponsesSync(Date maxCapturedAt, Context c) {
		if(maxCapturedAt == null)
			maxCapturedAt = calculateMaxCapturedAt();
		
		// When there is nothing to patch, this returns FAILURE, so the watermark is left as it is.
		RequestResult requestResult = makePatchRequest(c);
		if(requestResult.type == RequestResultType.SUCCESS) {
			// A 410 result deletes the poll locally. Any other code below 400 moves the watermark
			// up to the newest capture that was sent, and saves it.
			if(requestResult.code == 410)
				delete(c);
			else if(requestResult.code < 400) {
				responsesUpdatedToNetworkAt = maxCapturedAt;
				update(c);
			}
		}
	}
	
	
	protected RequestResult makePatchRequest(Context c) {
		JSONObject syncJSONObject = buildJSONObjectForPatch();
		if(syncJSONObject == null)
			return new RequestResult(RequestResultType.FAILURE);
		return SyncService.makeMixpaneledNetworkRequest(RequestType.PATCH, 
				getEntityEndpoint(), syncJSONObject.toString(), c);
	}
	

	
	/**
	 * Runs on its own thread so the network call stays off the caller's thread. A poll without a
	 * mongo id sends nothing.
	 */
	public void updateControl(final Context context) {
		
		// Spawn a new thread so we don't clog up the UI thread
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				performUpdateControl(context);
			}
		});
		t.start();
	}


	private void performUpdateControl(Context context) {
		if (!hasMongoId())
			return;

		JSONObject controlJSONObject = new JSONObject();
		putInJSONObjectGuarded(controlJSONObject, "currentPoll", 
				getMongoId());

		RequestResult requestResult = SyncService.makeMixpaneledNetworkRequest(RequestType.PUT, "control", 
				controlJSONObject.toString(), context);

		// A failed control update is left as it is, with no retry.
		if (requestResult.code >= 400) {
			// A failed control update is not handled
		}
	}
	

	/*** Methods - Sync Abstractions ***/

	public static String getCollectionEndpointStatic() {
		return "polls";
	}
	
	@Override
	public String getCollectionEndpoint() {
		return getCollectionEndpointStatic();
	}
	

	@Override
	protected void updateEntityDependentsFromJSONObject(JSONObject entityJSONObject, Context applicationContext) {
		updateResponsesFromJSONObject(entityJSONObject, applicationContext);
	}

	
	/*** Methods ***/

	@Override 
	public String toPrettyString() {
		String str = super.toPrettyString();
		str += " question="        + (question == null ? "null" : question.getId());
		str += " questionMongoId=" + questionMongoId;
		str += " section="         + (section == null ? "null" : section.getId());
		str += " sectionMongoId="  + sectionMongoId;
		str += " snapshotJSON=" + snapshotJSON;
		str += " snapshot="  + (snapshot == null ? "null" : snapshot.toPrettyString());
		str += " plannedAt=" + plannedAt;
		str += " responsesUpdatedToNetworkAt=" + responsesUpdatedToNetworkAt;
		str += " clearedAt=" + clearedAt;
		return str;

	}


}
