/*
 * Serializable value object filled once by its constructor with seven strings and no setters.
 * Getters exist for five of them; time and done appear only in toString, which prints the tittle
 * field under the label title.
 */
package uc.db.pull.obj;

import java.io.Serializable;

/**
 * One push task, as a row of the task table in pull.db.
 */
public class TaskObject implements Serializable {

	/**
	 * Kept fixed so that stored instances still deserialize while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String taskMsg;
	private String tittle;
	private String type;
	private String time;
	private String done;

	public TaskObject(String id, String taskId, String taskMsg, String tittle, String type, String time, String done) {
		this.id = id;
		this.taskId = taskId;
		this.taskMsg = taskMsg;
		this.tittle = tittle;
		this.type = type;
		this.time = time;
		this.done = done;
	}

	public String getId() {
		return id;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskMsg() {
		return taskMsg;
	}

	public String getTittle() {
		return tittle;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "TaskObject [id=" + id + ", taskId=" + taskId + ", taskMsg=" + taskMsg + ", title=" + tittle
				+ ", type=" + type + ", time=" + time + ", done=" + done + "]";
	}
}
