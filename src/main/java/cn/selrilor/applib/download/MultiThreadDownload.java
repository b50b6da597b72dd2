/*
 * Downloads one byte range of a url into a shared preallocated file on its own thread. It resumes
 * at startPos plus the bytes already done and writes at that offset. The owning task polls its
 * volatile progress, finished and error values, and the listener lets it stop on pause.
 */
package cn.selrilor.applib.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiThreadDownload implements Runnable{
	private File file; // 文件
	private long startPos; // 起始位置
    private long endPos; // 结束位置
    public int threadId; // 线程ID
    /**
     * Volatile so that the polling thread sees the count this thread keeps adding to.
     */
    private volatile long compeleteSize = 0l; // 完成大小
    // 要下载的文件的URL
    public String urlstr;
    
    private volatile boolean finished;
    private volatile boolean isError;
    
     private Listener listener;
    
    public MultiThreadDownload(int threadId,long startPos,long endPos,
    		long compeleteSize,String urlstr,File file,Listener listener)
    		throws Exception {
    	this.file = file;
    	this.urlstr = urlstr;
    	this.startPos = startPos;
    	this.endPos = endPos;
    	this.threadId = threadId;
    	this.compeleteSize = compeleteSize;
    	this.listener = listener;
    }
    
	@Override
	public void run() {
		try {
		   URL url = new URL(urlstr);
		   HttpURLConnection connection = (HttpURLConnection) url
		                    .openConnection();
		   connection.setConnectTimeout(5 * 1000);
		   connection.setRequestMethod("GET");
		         // 请求整个文件中的一部分
		   connection.setRequestProperty("Range", "bytes="
		                    + (startPos + compeleteSize) + "-" + endPos);
		   // A thread paused before it starts returns with neither finished nor error set, so it
		   // counts as unfinished.
		   if(!listener.isPause()){
			   RandomAccessFile randOut = new RandomAccessFile(file, "rwd");
		       randOut.seek(startPos + compeleteSize);
		       InputStream is = connection.getInputStream();
		       byte[] buffer = new byte[4096];
		       int length = -1;
		       while ((length = is.read(buffer)) != -1) {
			          randOut.write(buffer, 0, length);
			          compeleteSize += length;
			          if(listener.isPause()){
			        	  break;
			          }
		       }
		       is.close();
		       connection.disconnect();
		       randOut.close();
		       // True only when the stream reached its end; a break on pause leaves length
		       // positive.
		       finished = length == -1;
		   }
		
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception sets the error flag, which the task's loop turns into a FAIL
			// broadcast.
			isError = true;
		}
	}
	 // 下载是否完成
    public boolean isFinished() {
             return finished;
    }

    public boolean isError() {
             return isError;
    }
    
    public long getCompeleteSize() {
             return compeleteSize;
    }
    
    public interface Listener{
    	
    	//是否暂停
    	boolean isPause();
    }
	
}
