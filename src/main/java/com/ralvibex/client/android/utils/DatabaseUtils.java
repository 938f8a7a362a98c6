package com.ralvibex.client.android.utils;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralvibex.client.android.db.dao.EntityDao;
import com.ralvibex.client.android.db.entities.Choice;
import com.ralvibex.client.android.db.entities.Entity;
import com.ralvibex.client.android.db.entities.Poll;
import com.ralvibex.client.android.db.entities.Question;
import com.ralvibex.client.android.db.entities.Response;
import com.ralvibex.client.android.db.entities.Section;
import com.ralvibex.client.android.db.entities.Student;
import com.ralvibex.client.android.db.entities.User;
import com.ralvibex.client.android.db.impl.DatabaseHelperImpl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide owner of the legacy SQLite helper and its DAOs, one per entity class.
 */
public class DatabaseUtils {

  private static final String TAG = DatabaseUtils.class.getSimpleName();

  private static DatabaseUtils sharedInstance = null;

  public final Map<Class<? extends Entity>, EntityDao<? extends Entity>> daos =
      new HashMap<Class<? extends Entity>, EntityDao<? extends Entity>>();

  /**
   * The helper is opened for the life of the process and never released.
   */
  private DatabaseUtils(Context applicationContext) {
    DatabaseHelperImpl helper = OpenHelperManager.getHelper(applicationContext, DatabaseHelperImpl.class);
    try {
      daos.put(User.class, helper.getUserDao());
      daos.put(Section.class, helper.getSectionDao());
      daos.put(Student.class, helper.getStudentDao());
      daos.put(Poll.class, helper.getPollDao());
      daos.put(Response.class, helper.getResponseDao());
      daos.put(Question.class, helper.getQuestionDao());
      daos.put(Choice.class, helper.getChoiceDao());
    } catch (SQLException e) {
      // The DAOs created before the failure stay usable; the others are missing from daos.
      e.printStackTrace();
    }
  }

  public static DatabaseUtils sharedInstance(Context applicationContext) {
    if (sharedInstance == null) {
      sharedInstance = new DatabaseUtils(applicationContext);
    }
    return sharedInstance;
  }
}
