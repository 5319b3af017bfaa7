/*
 * Downloads one URL into a local file on its own worker thread, appending to any bytes already on
 * disk and reporting progress and status to an Android Handler. startDownload spawns a thread that
 * runs run, which streams the body in 8 KB chunks. pauseDownload, resumeDownload and
 * cancelDownload reach that loop only through the volatile downloadStatus and the two monitor
 * objects. Every report goes through notifyEventsHandler as a Message whose what is a status code
 * and whose arg1 is a value. fileUrl and downloadPath must be set before startDownload, and
 * eventsHandler must be set for any report to be sent.
 */
package com.mirevel.downloader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Download status codes: 0 finished, 1 in progress, 2 failed,
 * 3 canceled, 4 paused, 5 resumed.
 */
public class AsyncDownloadOperation
        implements Runnable{

    	/**
    	 * These inputs are read by the worker thread but never assigned in this class, so code in
    	 * this package or a subclass sets them before startDownload.
    	 */
    	protected volatile String fileUrl;
    	protected volatile String downloadPath;
    	protected volatile Handler eventsHandler;

    	/**
    	 * Caller threads write these and the worker reads them, hence volatile. run never writes
    	 * downloadStatus, so it changes only through the start, pause, resume and cancel calls,
    	 * and it stays 1 after a finished download.
    	 */
    	protected volatile int downloadStatus;
    	protected volatile int downloadProgress;

    	/**
    	 * Holds the last status sent without forceSend and is used to drop repeated status
    	 * messages; -1 means none has been sent yet.
    	 */
    	private int lastSentStatusMsgType = -1;

        private Thread downloadThread;
        /**
         * pauseMonitor parks the worker while paused; cancelMonitor lets cancelDownload wait for
         * the worker to leave its loop.
         */
        private volatile Object pauseMonitor = new Object();
        private volatile Object cancelMonitor = new Object();

        //Constructor
    	protected AsyncDownloadOperation()
    	{
    	}

        /**
         * Returns false when no handler is set or when the same status was the last one sent.
         * Forced sends skip that check and leave lastSentStatusMsgType alone, so the stream of
         * forced progress messages (type 1) never blocks a later pause, resume or end message.
         */
        private boolean notifyEventsHandler(int msgArgument,
                                            int statusMsgType,
                                            boolean forceSend)
        {
            boolean funcSuccess = false;
            if( ( this.eventsHandler != null ) &&
                ( ( this.lastSentStatusMsgType !=  statusMsgType) || forceSend ) )
            {
                if( !forceSend )
                {
                    this.lastSentStatusMsgType = statusMsgType;
                }
                Message newMsg = Message.obtain();
                newMsg.arg1 = msgArgument;
                newMsg.what = statusMsgType;
                this.eventsHandler.sendMessage(newMsg);
                funcSuccess = true;
            }
            return funcSuccess;
        }

        public void startDownload ()
        {
            // Starts only when no worker is running, so a call during an active download does
            // nothing. Resetting lastSentStatusMsgType lets the new run report statuses that the
            // previous run already sent.
            if( ( this.downloadThread == null ) ||
                ( this.downloadThread != null && !this.downloadThread.isAlive( ) ) )
            {
                this.downloadStatus = 1;
                this.downloadProgress = 0;
                this.lastSentStatusMsgType = -1;
                this.downloadThread = new Thread(this);
                this.downloadThread.start();
            }
        }

        public int getDownloadProgress()
        {
            return this.downloadProgress;
        }

        public int getDownloadStatus()
        {
            return this.downloadStatus;
        }

        /**
         * Opens a separate connection only to read the Content-Length header; URLConnection
         * reports -1 when the length is unknown.
         */
        public long peekRemoteFileSize()
               throws Exception
        {
            URL url = new URL(this.fileUrl);
            URLConnection ucon = url.openConnection();
            return ucon.getContentLength();
        }

        public void cancelDownload()
        {
            // Blocks the calling thread until the worker has ended, which includes waiting for the
            // worker's current read to return.
            if( ( this.downloadThread != null ) && this.downloadThread.isAlive( ) )
            {
                //set the DownloadStatus to CANCELED
                this.downloadStatus = 3;

                try
                {
                    //wake a paused download, so that it sees the cancel
                    synchronized( this.pauseMonitor )
                    {
                        this.pauseMonitor.notifyAll();
                    }
                    //wait the download to be canceled: the worker wakes this when it leaves
                    //its loop, and the check also ends the wait for one that ended otherwise
                    synchronized( this.cancelMonitor )
                    {
                        while( this.downloadThread.isAlive( ) )
                        {
                            // The 100 ms timeout rechecks isAlive, so a notify sent before this
                            // wait began cannot leave the caller stuck.
                            this.cancelMonitor.wait( 100 );
                        }
                    }
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace( );
                }
            }
        }

        public void pauseDownload()
        {
            // Only sets the flag; the worker notices it after its next chunk arrives and then
            // blocks on pauseMonitor.
            if( ( this.downloadThread != null ) && this.downloadThread.isAlive( ) )
            {
                this.downloadStatus = 4;
            }
        }

        public void resumeDownload()
        {
            // The status must be set before notifyAll, because the worker's wait loop goes back to
            // sleep while the status is still 4.
            if( ( this.downloadThread != null ) && this.downloadThread.isAlive( ) )
            {
                //change the download status
                this.downloadStatus = 1;
                try
                {
                    //resume the download operation
                    synchronized( this.pauseMonitor )
                    {
                        this.pauseMonitor.notifyAll();
                    }
                }
                catch( Exception e )
                {
                    //Here is not necessary to log the information
                }
            }
        }


        @Override
        public void run()
        {
            File file = new File( this.downloadPath );
            FileOutputStream fos = null;
            try
            {
                URL url = new URL( this.fileUrl );
                Log.d("Downloader", "download begining...");
                Log.d("Downloader", "download url:" + url );
                Log.d("Downloader", "download location:" + this.downloadPath );
                URLConnection ucon = url.openConnection();

                // Append mode also creates the file, so the check below sees a file even on a
                // first download and then sends a range of bytes=0-.
                fos = new FileOutputStream(file, true);

                //test if the file already exists
                int totalBytesDownloaded = 0;
                if( file.isFile() )
                {
                    // The download resumes from the local length; for example, 400 bytes on disk
                    // sends a range of bytes=400-.
                    totalBytesDownloaded = (int) file.length();
                    String bytesRange = String.format( "bytes=%d-", totalBytesDownloaded );
                    ucon.setRequestProperty( "RANGE", bytesRange );
                    Log.d( "Downloader", "RANGE=" + bytesRange);
                }

                HttpURLConnection conn = (HttpURLConnection) ucon;
                int st = conn.getResponseCode();
                Log.d( "Downloader", "resp code: " + st);
                if( st == HttpURLConnection.HTTP_OK && totalBytesDownloaded > 0 )
                {
                    //the range was ignored and the whole file comes: write it anew
                    fos.getChannel().truncate( 0 );
                    totalBytesDownloaded = 0;
                }
                // Any code below 400 is treated as a body to save; 400 and above go to the error
                // branch.
                if(st < HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    // Example: 400 bytes already on disk and a 206 reply of length 600 give a
                    // totalFileSize of 1000.
                    int totalFileSize = ucon.getContentLength();
                    // a ranged reply's length counts only the bytes still missing
                    totalFileSize += totalBytesDownloaded;
                    Log.d("Downloader", "totalFileSize: " + totalFileSize);
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    //write the file content
                    int bytesRead;
                    byte[] downloadBuffer = new byte[8192];
                    // The status is checked after each read, so a cancel drops the chunk just read
                    // and ends the loop; the end of the stream also ends it.
                    while( ( bytesRead = bis.read( downloadBuffer ) ) != -1 &&
                            ( this.downloadStatus != 3 ) )
                    {
                        // After a resume, the chunk read before the pause is still written below,
                        // so no bytes are skipped.
                        if( this.downloadStatus == 4 )
                        {
                            //notify the events handlers
                            boolean isNotifiedHandler = notifyEventsHandler(0,
                                    4,
                                    false);
                            if(isNotifiedHandler)
                            {
                                Log.d( "Downloader", "Download operation PAUSED!");
                            }

                            //wait for Thread notification to resume
                            Log.d( "Downloader", "Waiting for pause object...");
                            synchronized( this.pauseMonitor )
                            {
                                // The loop goes back to waiting on wakeups that leave the status
                                // at 4, and it exits on either a resume (status 1) or a cancel
                                // (status 3).
                                while( this.downloadStatus == 4 )
                                {
                                    this.pauseMonitor.wait();
                                }
                            }
                        }
                        else
                        {
                            // lastSentStatusMsgType is still 4 only on the first chunk after a
                            // reported pause, so the resume message (5) is sent once.
                            if( this.lastSentStatusMsgType == 4 )
                            {
                                //notify the events handlers
                                boolean isNotifiedHandler = notifyEventsHandler(0, 5, false);
                                if(isNotifiedHandler)
                                {
                                    Log.d( "Downloader", "Download operation RESUMED!");
                                }
                            }
                        }

                        fos.write( downloadBuffer, 0, bytesRead );
                        totalBytesDownloaded += bytesRead;

                        // Example: 500 bytes of 1000 gives (int)(0.5f*100) = 50. The cast drops
                        // the fraction, so 999 of 1000 gives 99. Each chunk is followed by a
                        // forced progress message.
                        this.downloadProgress = (int)((float) totalBytesDownloaded/totalFileSize*100);
                        notifyEventsHandler(this.downloadProgress, 1, true);
                    }

                    try
                    {
                        //wake up a thread waiting in cancelDownload()
                        synchronized( this.cancelMonitor)
                        {
                            Log.d( "Downloader", "Releasing cancelMonitor...");
                            // This runs on every exit from the loop, not only after a cancel; with
                            // nobody waiting, it has no effect.
                            this.cancelMonitor.notifyAll();
                        }
                    }
                    catch( Exception e )
                    {
                        //Here is not necessary to log the information
                    }

                    this.downloadProgress = (int)((float) totalBytesDownloaded/totalFileSize*100);
                    fos.close();
                    bis.close();

                    // Completion is judged by progress reaching 100, not by the stream ending, so
                    // a stream that ends short is reported with status 3, like a cancel. On
                    // success, a forced final progress message goes out before status 0.
                    boolean isFileCompleted = this.downloadProgress >= 100;
                    if( ( this.downloadStatus != 3 ) &&
                        isFileCompleted )
                    {
                        //notify the events handlers
                        notifyEventsHandler(this.downloadProgress, 1, true);
                        boolean isHandlerNotified = notifyEventsHandler( 0, 0 ,false);
                        if(isHandlerNotified)
                        {
                            Log.d("Downloader", "Download operation FINISHED succesfully!");
                        }
                    }
                    else
                    {
                        boolean isHandlerNotified = notifyEventsHandler(0,
                                3, false);
                        if(isHandlerNotified)
                        {
                            Log.d("Downloader", "Download CANCELED!");
                        }
                    }
                }
                else
                {
                    // Error replies log up to Content-Length bytes of the error body and report
                    // status 2; the partial file is kept here, unlike on the exception path.
                    InputStream errStream = conn.getErrorStream();
                    int len = conn.getContentLength();
                    // Math.max turns a -1 length into an empty buffer rather than a negative array
                    // size.
                    byte buf[] = new byte[Math.max( len, 0 )];
                    errStream.read(buf);
                    String str = new String(buf);
                    Log.d( "Downloader", "err msg: " + str);
                    fos.close();
                    boolean isNotifiedHandler = notifyEventsHandler(0, 2, false);
                    if(isNotifiedHandler)
                    {
                        Log.d("Downloader", "Download FAILED!");
                    }
                }
            }
            catch( Exception ex )
            {
                try
                {
                    if( fos != null )
                    {
                        fos.close();
                    }
                }
                catch( Exception e )
                {
                    //Here is not necessary to log the information
                }
                boolean isNotifiedHandler = notifyEventsHandler(0,
                        2, false);
                if(isNotifiedHandler)
                {
                    Log.d("Downloader", "Download FAILED!");
                }

                //Delete the partially downloaded file
                if(file.exists())
                {
                    Log.d("Downloader", "Deleted partially downloaded file...");
                    // Deleting the file means the next startDownload begins from zero instead of
                    // resuming.
                    file.delete();
                }
                Log.d("Downloader", "Download exception in AsyncDownloadOperation...");
                ex.printStackTrace();
            }
        }
}
