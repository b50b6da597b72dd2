package uc.db.pojo;

/**
 * Memory use of one process; the size is in KB.
 */
public class ProcessInfo {

	private int memorySize;

	public ProcessInfo(int memorySize) {
		this.memorySize = memorySize;
	}

	public int getMemorySize() {
		return memorySize;
	}
}
