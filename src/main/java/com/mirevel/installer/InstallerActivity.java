/*
 * Runs the installer screen that downloads a game data package and then launches the game.
 * onCreate reads m_cpid through reflection, and that value feeds both the remote package name and
 * the server query that returns the base download URL. onInstallerInit builds a progress bar, a
 * message and a start button in code. onClick starts the inherited asyncDownload along with a
 * repeating timer, and the onDownload callbacks update the screen or show a failure dialog. When
 * the game can start, the activity finishes and opens CustomUnityPlayerProxyActivity; onDestroy
 * stops the timer and the download.
 */
package com.mirevel.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mirevel.unityLauncher.CustomUnityPlayerProxyActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class InstallerActivity
        extends InstallerBaseActivity
        implements View.OnClickListener {
    /**
     * Only logged, and never changed in this class, so the log always shows this initial text.
     */
    private String debugGpu = "Error!!!";

	private Button btnOk;
	private ProgressBar progressBar;
	private TextView msgTxtView;

    /**
     * Stays nocpid when the reflective lookup in onCreate fails.
     */
    private String m_cpid = "nocpid";

    /**
     * Empty means no URL is cached. getGameDataUrl fills it on success and resets it to empty on
     * failure, so the next call asks the server again.
     */
    private String m_gameDataUrlCache = "";

    /**
     * Both are replaced on each start click and cancelled in onDestroy.
     */
    Timer m_timer;
    TimerTask m_timerTask;
    /**
     * Scans the activities declared for this package for the first name ending in .MWActivity and
     * loads that class; returns null when none matches or the lookup throws.
     */
    public static Class<?> getMWActivityClass(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi.activities != null) {
                for (int j = 0; j < pi.activities.length; j++) {
                    ActivityInfo ai = pi.activities[j];
                    if (ai.name.endsWith(".MWActivity"))
                    {
                        return Class.forName(ai.name);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
                // Calling invoke with a null receiver requires _getCPID to be static. If no class
                // was found, cls is null and the resulting exception is caught, leaving m_cpid
                // unchanged.
                Class<?> cls = getMWActivityClass(this);
                Method method = cls.getMethod("_getCPID", Context.class);
                m_cpid = (String) method.invoke(null, getApplicationContext());
                Log.d("Install", "cpid: " + m_cpid);
        } catch (Exception e) {
                e.printStackTrace();
        }
        
    }
	  
    @Override
    public String getRemoteGameDataApkFilename(int gpuCode)
    {
        Log.i( "Installer", "The Installer picked the game data: " + debugGpu );
        // gpuCode does not affect the name; for example, an m_cpid of abc gives
        // tsz_renren_eng_abc_data.apk.
        return "tsz_renren_eng_" + m_cpid + "_data.apk";
    }

    @Override
    public String getGameDataUrl(int gpuCode)
    {
            // After one successful fetch, the cached URL is returned without further network
            // calls.
            if (!m_gameDataUrlCache.equals(""))
            {
                    return m_gameDataUrlCache;
            }

            // fetch the base url from the server
        try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                // The app's versionName with dots replaced (1.2.3 becomes 1_2_3) is sent with
                // m_cpid as query parameters.
                String v = info.versionName.replace(".", "_");
                String urlStr = String.format("http://gamedata.example/mw/microclienturls/qudao?version=%s&qudao=%s", v, m_cpid);
                Log.d("Install", "get url: " + urlStr);
                URL url = new URL(urlStr);
                URLConnection conn = url.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                Log.d("Install", "resp: " + httpConn.getResponseCode());
                // Reads at most 1024 bytes of the reply, looping until the buffer is full or the
                // stream ends, so a longer reply is cut at 1024 bytes. If the first read returns
                // -1, building the string with length -1 throws and the catch clears the cache.
                int len = 1024;
                InputStream is = conn.getInputStream();
                byte buf[] = new byte[len];
                len = is.read(buf);
                int n;
                while (len > 0 && len < buf.length && (n = is.read(buf, len, buf.length - len)) != -1) {
                    len += n;
                }
                is.close();
                httpConn.disconnect();
                String baseurl = new String(buf, 0, len);
                // Trimming drops surrounding whitespace such as a trailing newline, and a slash is
                // appended when missing, so a reply of host/data followed by a newline becomes
                // host/data/.
                m_gameDataUrlCache = baseurl.trim();
                if (!m_gameDataUrlCache.endsWith("/"))  {
                    m_gameDataUrlCache = m_gameDataUrlCache + "/" ;
                }
                Log.d("Install", "gameDataUrl:" + m_gameDataUrlCache);
            }
            catch(Exception e)
            {
                    e.printStackTrace();
                    m_gameDataUrlCache = "";
            }
            return m_gameDataUrlCache;

    }

	@Override
    protected void onInstallerInit(int initStatus){
        // Builds the whole UI in code: a table whose first row takes the spare height (weight 1)
        // and holds the progress bar and message, and a second row with weight 0, sized to the
        // start button.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Log.d("Installer", "onInstallerInit( ) called!");
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
	
		TableLayout layout = new TableLayout( this );
		
        TableRow row1 = new TableRow( this );
        row1.setGravity( Gravity.CENTER );
        
        TableRow row2 = new TableRow( this );
        row2.setGravity( Gravity.CENTER );

        layout.addView(
        	row1,
        	new TableLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT,
        		1.0f  
        	)
        );
        
        layout.addView( 
        	row2,
        	new TableLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, 
    			LayoutParams.WRAP_CONTENT,
    			0f
        	)
        );
                
        // create the linear layout for the screen
        LinearLayout linear1 = new LinearLayout(this);
        linear1.setOrientation(LinearLayout.VERTICAL);

        row1.addView(  
            linear1, new TableRow.LayoutParams(  
                    LayoutParams.MATCH_PARENT,  
                    LayoutParams.WRAP_CONTENT,  
                    1.0f
            )  
        );  
            
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        linear1.addView(
            progressBar,
            new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1.0f 
            )
        );
        
        // add the download message text view
        msgTxtView = new TextView(this);
        msgTxtView.setText("Need to download the game data, click the button to start the download.");
        msgTxtView.setGravity(Gravity.CENTER);
        msgTxtView.setTextColor(0xFFFFFFFF);
        linear1.addView(msgTxtView);

        // set up the to start the download button
        btnOk = new Button(this);
        btnOk.setText("To start the download");
        
        row2.addView(  
            btnOk, new TableRow.LayoutParams(  
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT,  
                0f  
            )  
        ); 
        
        // set the layout as this activity's content
        this.setContentView(layout);
        
        try
        {
            // The background image is optional; any failure to open or decode it is only logged,
            // and the layout keeps no background.
            InputStream f = getAssets().open("install_assets/0_720.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(f);
            f.close();
            BitmapDrawable bd = new BitmapDrawable(this.getResources(), bmp );
            layout.setBackgroundDrawable(bd);
        }
        catch (Exception e)
        {
        	Log.d("Install", e.toString());
        }
		// set the handler for the "To start the download" button event
		if(btnOk != null)
		{
			btnOk.setOnClickListener(this);
		}
    }

	@Override
	public void onClick(View v) {
		if(v == btnOk)
		{
			// Without external storage, only an OK dialog is shown and nothing starts.
			if( !InstallerUtils.isExternalStorageAvailable( ) )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false)
                        .setMessage("External storage device not available.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});  
				builder.show();
			}
			else
			{
                btnOk.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
				Log.d( "Installer", "onClick( ) => btnOk => starting download!" );
					// Cancelling any earlier timer keeps a second click from leaving two timers
					// running.
					if (m_timer != null) {
						m_timer.cancel();
						m_timer.purge();
					}

					m_timerTask = new MyTimerTask(m_timerHandler);
					m_timer = new Timer();
					// The first tick comes after 1 s, then one every 5 s, each posting a message
					// whose what is 1.
					m_timer.schedule(m_timerTask, 1000, 5000);

				asyncDownload.startDownload();
			}
		}
	}

    /**
     * Runs on the Timer's background thread and hands each tick to m_timerHandler, so the handling
     * happens on that handler's thread.
     */
    class MyTimerTask extends TimerTask {
        Handler m_handler = null;
        public MyTimerTask(Handler handler) {
            m_handler = handler;
        }
        @Override
        public void run() {

            Message message = new Message();
            message.what = 1;
            m_timerHandler.sendMessage(message);
        }
    }

    /**
     * Created during construction on the thread that builds the activity, so its messages are
     * handled on that thread's looper.
     */
    Handler m_timerHandler = new MyHandler(InstallerActivity.this);
    /**
     * handleMessage only defers to Handler, so a tick message leads to no further action here.
     */
    class MyHandler extends Handler {
        Activity m_self;

        public MyHandler(Activity _self) {
            m_self = _self;
        }
        @Override
        public void handleMessage(Message msg_) {
            super.handleMessage(msg_);
        }
    }

    /**
     * Asks the download to stop and puts the button, its label and the progress bar back to the
     * pre-start state.
     */
    private void cancelDownload()
    {
    	asyncDownload.cancelDownload();
    	btnOk.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        btnOk.setText("To start the download");
          Log.d("Installer", "onClick( ) => btnCancel");
    }
    @Override  
    protected void onDownloadProgressUpdated(int newProgressValue)  
    {  
        // Example: a value of 42 shows Downloading:42%, because %% in the format prints a single
        // percent sign.
        this.progressBar.setProgress(newProgressValue);  
        this.msgTxtView.setText(String.format("Downloading:%d%%", newProgressValue));  
    }

    @Override
    protected void onDownloadCanceled()
    {
        Log.d( "Installer", "onDownloadCanceled() called!");
    }
    
    @Override  
    protected void onDownloadFailed()  
    {  
        Log.d( "Installer", "onDownloadFailed() called!");
        // The dialog cannot be cancelled, so its only button, which closes the installer, is the
        // way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage("Download failed, please try again.")  
                .setCancelable(false)  
                .setPositiveButton("confirm", new DialogInterface.OnClickListener() { 
                 @Override  
                 public void onClick(DialogInterface dialog, int id)  
                 {  
                     InstallerActivity.this.finish();
                 }
        });
        builder.show();  
    }  
    @Override    
    protected void onDownloadPaused()  
    {  
        Log.d( "Installer", "onDownloadPaused() called!");
    }  
    @Override    
    protected void onDownloadResumed()  
    {  
         Log.d( "Installer", "onDownloadResumed() called!");
    }
    @Override
    protected void onGameCanStart()
    {
        Log.d( "Installer", "onGameCanStart() called!");  
        // finish only schedules the close, so the lines below still run and the game activity
        // starts.
        finish();
        Log.d( "Installer", "Loading game from: " + InstallerBaseActivity.GAME_DATA_LOCAL_PATH);
        Intent launchIntent = new Intent(
        		getApplicationContext( ),
        		CustomUnityPlayerProxyActivity.class
		);
        
        startActivity(launchIntent);
        Log.d( "Installer", "Closing the Installer activity..." );
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d( "Installer", "onDestroy" );
        // Stops the timer and asks the download to stop when the screen is destroyed.
        if (m_timer != null) {
            m_timer.cancel();
        }

        if (asyncDownload != null) {
            asyncDownload.cancelDownload();
        }
    }
}
