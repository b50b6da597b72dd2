/*
 * The single access point to the push-task table; initDBManager must run before getDBManager
 * returns non-null. Task JSON from the server is stored with done set to "false". Tasks are read
 * with the caller's WHERE clause, ordered by the id column. They are marked done after being
 * shown, or cancelled by task id. Each method except cancelData2TaskTable is synchronized on the
 * one instance; that method only delegates to a synchronized one. So reads and writes do not
 * interleave.
 */
package uc.db.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.db.pull.obj.TaskObject;

/**
 * The push tasks kept in pull.db (table task of DatabaseHelper).
 */
public class DBManager {

	private static DBManager dbManager;
	private final DatabaseHelper helper;

	private DBManager(Context context) {
		// The application context is kept, so the helper does not hold on to an activity.
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized void initDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
	}

	/**
	 * Null until initDBManager has run.
	 */
	public static DBManager getDBManager() {
		return dbManager;
	}

	/** Tasks that match a WHERE clause written by the caller, with its '?' values. */
	public synchronized List<TaskObject> getTask2TaskTable(String sqlWhere, String... args) {
		List<TaskObject> list = new ArrayList<TaskObject>();
		// Null columns select every column, and a null sqlWhere selects every row; results are
		// ordered by the id column.
		Cursor c = helper.getReadableDatabase().query(DatabaseHelper.TASK_TABLE_NAME, null, sqlWhere, args, null,
				null, DatabaseHelper.TASK_KEY_ID_NAME);
		try {
			// Every column is read as text, so the task's numbers and the done flag reach
			// TaskObject as strings such as "false" or "true".
			while (c.moveToNext()) {
				list.add(new TaskObject(text(c, DatabaseHelper.TASK_KEY_ID_NAME),
						text(c, DatabaseHelper.TASK_KEY_TASKID_NAME), text(c, DatabaseHelper.TASK_KEY_TASKMSG_NAME),
						text(c, DatabaseHelper.TASK_KEY_TITTLE_NAME), text(c, DatabaseHelper.TASK_KEY_TYPE_NAME),
						text(c, DatabaseHelper.TASK_KEY_TIME_NAME), text(c, DatabaseHelper.TASK_KEY_DONE_NAME)));
			}
		} finally {
			// Closed in finally, so a failed read does not leak the cursor.
			c.close();
		}
		return list;
	}

	private static String text(Cursor c, String column) {
		// Throws if the table lacks the column, rather than reading a wrong index.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** Stores the tasks of the server's taskList, not yet done. */
	public synchronized void insertData2TaskTable(JSONArray taskList) throws JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each object becomes one row; a missing required key throws JSONException and stops the
		// loop, and rows inserted before it stay.
		for (int i = 0; i < taskList.length(); i++) {
			JSONObject task = taskList.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.TASK_KEY_TASKID_NAME, task.getLong(DatabaseHelper.TASK_KEY_TASKID_NAME));
			values.put(DatabaseHelper.TASK_KEY_TASKMSG_NAME, task.getString(DatabaseHelper.TASK_KEY_TASKMSG_NAME));
			values.put(DatabaseHelper.TASK_KEY_TITTLE_NAME, task.getString(DatabaseHelper.TASK_KEY_TITTLE_NAME));
			values.put(DatabaseHelper.TASK_KEY_TYPE_NAME, task.getInt(DatabaseHelper.TASK_KEY_TYPE_NAME));
			// time is optional and defaults to 0; the other keys are required.
			values.put(DatabaseHelper.TASK_KEY_TIME_NAME, task.optLong(DatabaseHelper.TASK_KEY_TIME_NAME, 0));
			// The done flag is stored as the text "false" or "true", not as a boolean.
			values.put(DatabaseHelper.TASK_KEY_DONE_NAME, "false");
			db.insert(DatabaseHelper.TASK_TABLE_NAME, null, values);
		}
	}

	/** A cancelled task gets type -1 and is never shown. */
	public synchronized void cancelData2TaskTableById(String taskId) {
		ContentValues values = new ContentValues();
		// The task is also marked done; matching is by task id, so every row with that id changes.
		values.put(DatabaseHelper.TASK_KEY_TYPE_NAME, -1);
		values.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
		helper.getWritableDatabase().update(DatabaseHelper.TASK_TABLE_NAME, values,
				DatabaseHelper.TASK_KEY_TASKID_NAME + " = ?", new String[] { taskId });
	}

	public void cancelData2TaskTable(TaskObject task) {
		// getTaskId is passed unchanged as the '?' value.
		cancelData2TaskTableById(task.getTaskId());
	}

	/** Marks a shown task as done. */
	public synchronized void updateData2TaskTable(TaskObject task) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
		// Matching is by row id, so only this one row changes even if a task id repeats.
		helper.getWritableDatabase().update(DatabaseHelper.TASK_TABLE_NAME, values,
				DatabaseHelper.TASK_KEY_ID_NAME + " = ?", new String[] { task.getId() });
	}
}
