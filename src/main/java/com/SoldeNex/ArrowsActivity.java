/*
 * Drives a phone dialer screen backed by a native library: the keypad edits a number field, the
 * call key logs the dial and hands the number to native code, and a full-screen dialog shows the
 * call in progress. Settings and the two 30-entry logs are stored as newline-separated text in one
 * private preferences file, loaded in onCreate. A background thread posts pollTask to the UI
 * thread every half second. Newline-separated status messages are parsed by handleStatusMessage,
 * which refreshes the views, sets call flags and mode, and can store settings, save the call log
 * or close the call dialog. Call state is shared with other classes through public static fields
 * and DialerService.
 */
package com.SoldeNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Serves as the touch handler for most keypad keys, as the Runnable run on the polling thread, and
 * as the proximity sensor listener.
 */
public class ArrowsActivity extends Activity implements View.OnTouchListener, Runnable, SensorEventListener
{
    TextView balanceView;
    TextView statusView;
    TextView titleView;
    TextView footerView;
    TextView durationView;
    /**
     * Static so other classes can read or set the shown contact name; startCall copies its text
     * into the dial log entry.
     */
    public static TextView contactNameView;
    public static ImageView statusImage;
    TextView callStatusView;
    TextView subStatusView;
    
    ImageView contactImageView;
    View callView;
    LinearLayout dialpadLayout;
    ImageView speakerButton;
    ImageView dialpadButton;
    Button endCallButton;
    
    LinearLayout keyOneLayout;
    LinearLayout keyTwoLayout;
    LinearLayout keyThreeLayout;
    LinearLayout keyFourLayout;
    LinearLayout keyFiveLayout;
    LinearLayout keySixLayout;
    LinearLayout keySevenLayout;
    LinearLayout keyEightLayout;
    LinearLayout keyNineLayout;
    LinearLayout keyZeroLayout;
    LinearLayout keyStarLayout;
    LinearLayout keyHashLayout;
    LinearLayout keyCallLayout;
    LinearLayout keyDeleteLayout;
    LinearLayout keyAddLayout;
    
    TextView calleeStatusView;
    TextView callerNameView;
    TextView callerNumberView;

    /**
     * Static call and connection state, shared with other classes through this class rather than
     * through an instance.
     */
    public static int callSequence = 0;
    /**
     * Set to "Call Progressing" by the call key and cleared once a "Ringing.." status arrives;
     * handleStatusMessage reads it to keep the call dialog open while the call is being set up.
     */
    public static String callProgressState = "";
    public static boolean sensorNearState = false;
    /**
     * Set in onCreate to the latest instance so other classes can reach the live activity.
     */
    public static ArrowsActivity instance = null;
    /**
     * Built by startCall as name@number@date and appended to the call log by saveCallLog; it stays
     * empty for IVR calls, so those are never logged.
     */
    public static String currentCallLogEntry = "";
    
    /**
     * -1 means no operator code is known; reconnect then sends an empty first line, and
     * showOperatorDialog leaves the field blank.
     */
    public static long operatorCode = -1;
    public static String sipUser = "";
    public static String sipDomain = "";
    public static String sipPassword = "";
    public static String sipRealm = "";
    public static String sipProxy = "";
    /**
     * Default port; onCreate resets to it before reading the stored settings.
     */
    public static String sipPort = "5060";
    
    public static String savedNumber = "";
    public static String savedContactName = "";
    public static String savedContactNumber = "";
    SensorManager sensorManager;
    Sensor proximitySensor;
    int nearEventCount;
    
    public static String balanceAmount = "0.0";
    public static String statusText = "";
    public static String subStatusText = "";
    public static String statusMessage = "";
    Dialog callDialog;
    
    /**
     * Declared before the static block, so it is already true when the block runs and the native
     * libraries load; while it is false, onCreate shows savedContactName and savedContactNumber
     * instead of connecting.
     */
    public static boolean useSavedContact = true;
    /**
     * Loads the native code behind the JNI methods declared below; it runs once, when the class is
     * initialized.
     */
    static 
    {
        try 
        {
            if(useSavedContact)
            {
                System.loadLibrary("g729");
                System.loadLibrary("DialerAgent");
            }
        } 
        catch (Exception ex) 
        {
        }
    }

    /**
     * Two-bit mode taken from bits 8 and 9 of a type-1 status flag word; mode 3 makes
     * showOperatorDialog prompt instead of switching tabs.
     */
    public static long callMode = 3; 
    public static boolean keepDialing = true;
    public static boolean keepCallerName = true;
    public static String smsUrl = "";
    public static boolean dialpadShown = false;
    /**
     * Taken from the last line of each status message and used as the title of the in-call dialog.
     */
    public static String callTitle = "";
        
    private Context appContext;
    private Activity activity;
    /**
     * Static so listener classes can read and edit the number being dialed.
     */
    public static EditText numberField;
    /**
     * When set, startCall shows this image in the call dialog; the delete key clears it while
     * useSavedContact is false.
     */
    public static Bitmap contactBitmap;
    
    DialerService dialerService = null;
    private Thread pollThread;
    
    /**
     * Size of callLog and dialLog; shifting new entries in at index 0 drops the entry at index 29.
     */
    public final int maxLogEntries = 30;
    /**
     * Bit 0 of callFlags; updateCallFlags passes whether it is set to the service as the in-call
     * state.
     */
    private final int inCallFlag = (1 << 0);
    private final int fixedTwo = (1 << 0);
    private final int fixedThree = (1 << 1);
    
    public String contactName = "";
    public String contactNumber = "";
    EditText operatorCodeField = null;
    /**
     * Newest first; each entry is the dial entry plus a duration, rebuilt by loadLogs and saved by
     * saveCallLog.
     */
    public String callLog[] = new String[maxLogEntries];
    public String dialLog[] = new String[maxLogEntries];
    /**
     * Only bits 0 to 2 are read: bit 0 by updateCallFlags, and any of the three by onBackPressed,
     * which then ends the call instead of offering to exit.
     */
    private int callFlags = 0;
    
    /**
     * Created on the UI thread in field init, so runnables posted from the polling thread run on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private final Handler pollHandler = new Handler();
    
    /**
     * Native entry points; onCreate calls InitDialerJNI before creating the DialerService, and
     * reconnect passes the settings text through ReConnectJNI.
     */
    public native int InitDialerJNI();
    public native boolean OnDialerExitJNI();
    public native void ReConnectJNI(byte[] newDataArray,int length);
    private native void CallJNI(String number);
    private native String GetIVRNoJNI();
    private static native String GetSMSURLJNI();
    private native void EndCallJNI();
    public native String GetCurrentViewStrJNI();
    public native int OnRecordJNI(byte[] recordData ,int length);
    public native int GetPlayBufferJNI(byte[] inArray);
    
    /**
     * Returns s without the character at index k; k must be a valid index or StringBuilder throws,
     * so callers check the length first.
     */
    public static String removeCharAt(int k, String s) 
    {
        return new StringBuilder(s).deleteCharAt(k).toString();
    }
    
    /**
     * Stores the flags and passes bit 0 on to the service; while the service is null, only the
     * field changes.
     */
    private void updateCallFlags(int newCallFlags)
    {
        callFlags = newCallFlags;
        if (dialerService != null)
        {
            dialerService.setInCall((callFlags & inCallFlag) == inCallFlag);
        }
    }
    
    public final int getCallFlags()
    {
        return callFlags;
    }
    
    /**
     * Reports false while no DialerService exists.
     */
    public final boolean isCallActive()
    {
        boolean isActive = false;
        if (dialerService != null)
        {
            isActive = dialerService.isActive();
        }
        return isActive;
    }
    
    /**
     * Builds the same seven-line text that handleStatusMessage stores as dialer_settings: operator
     * code, user, domain, password, proxy, port, realm. With code 42 and empty other fields, the
     * text is "42" then six newline-terminated lines.
     */
    public final void reconnect()
    {
        String reconnectParams = "";
        if (operatorCode >= 0)
        {
            reconnectParams += operatorCode;
        }
        reconnectParams += '\n';
        reconnectParams += sipUser + '\n';
        reconnectParams += sipDomain + '\n';
        reconnectParams += sipPassword + '\n';
        reconnectParams += sipProxy + '\n';
        reconnectParams += sipPort + '\n';
        reconnectParams += sipRealm + '\n';        
        
        // Logs only the length of the text, not its content.
        Log.e("rowan","rowan-> ---- ******************" + String.valueOf(reconnectParams.length()));
    	
        
        // Encoded with the platform default charset, and the byte count, not the character count,
        // is passed to native code.
        byte[] reconnectBytes = reconnectParams.getBytes();
        ReConnectJNI(reconnectBytes,reconnectBytes.length);
    }
    
    public final void endCall()
    {
        EndCallJNI();
    }
    
    /**
     * Logs the dial, asks native code to place the call, then shows the full-screen in-call
     * dialog; an empty number only registers this activity with CallLogActivity and returns.
     */
    private void startCall(String number)
    {
    	if(number.length()<=0)
    	{
    		CallLogActivity.arrowsActivity=this;
            return;
    	}
    	
    	
        // Cleared first so a call to the IVR number leaves it empty, which makes saveCallLog skip
        // that call later.
        currentCallLogEntry = "";
        try
        {
            if (number.compareTo(GetIVRNoJNI()) != 0)
            {
            	// An empty name view is logged as "Unknown", so every entry has three @-separated
            	// parts.
            	if(contactNameView.getText().toString().length() >0)
            		currentCallLogEntry += contactNameView.getText().toString() + "@";
            	else
            		currentCallLogEntry += "Unknown" + "@";
            	
                currentCallLogEntry += number + "@";
                currentCallLogEntry += DateFormat.format("dd MMM hh:mm A", new Date().getTime()).toString();
                
                // Shifts the log down one slot, newest first; the oldest entry, at index 29, is
                // dropped.
                for (int j = maxLogEntries - 1; j > 0; j--)
                {
                    dialLog[j] = dialLog[j - 1];
                }
                dialLog[0] = currentCallLogEntry;
                
                // Empty and null slots are left out, so the stored text holds only real entries,
                // one per line, which loadLogs splits again.
                String logText = "";
                for (int k = 0; k < maxLogEntries; ++k)
                {
                    if ((dialLog[k] != null) && (dialLog[k].length() > 0))
                    {
                        logText += dialLog[k] + "\n";
                    }
                }                
                SharedPreferences settings = getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
                settings.edit().putString("dial_log", logText).commit();
            }
        }
        catch (Exception ex)
        {
        }

        // Marks the service inactive and sets the flags to 4 before the native call; 4 has bit 0
        // clear, so the service is told it is not in call, yet onBackPressed already treats the
        // call as live.
        if (dialerService != null)
        {
            dialerService.setActive(false);
        }
        updateCallFlags(4);
        
        CallJNI(number);
        
        //displaying live UI while in call 
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getApplicationContext());
        
        // Screens wider than 500 pixels get the large layout; both layouts must supply every view
        // id looked up below.
        if(MainActivity.screenWidth>500)
        	callView = layoutInflaterAndroid.inflate(R.layout.calling_form_new_large, null);
        else
        	callView = layoutInflaterAndroid.inflate(R.layout.calling_form_new, null);
        	
        
        durationView = callView.findViewById(R.id.duration);
        callStatusView = callView.findViewById(R.id.callstatus);
        calleeStatusView = callView.findViewById(R.id.calleestatus);
        contactImageView = callView.findViewById(R.id.contactimage);
        callerNameView = callView.findViewById(R.id.callernameTextview);
        callerNumberView    = callView.findViewById(R.id.callermobilenumberTextview);
        
        speakerButton = callView.findViewById(R.id.speker_internal);
        dialpadButton = callView.findViewById(R.id.dialpad_internal);
        dialpadLayout = callView.findViewById(R.id.dialpadLayout);
        // The in-call dialpad starts hidden, matching dialpadShown being reset just below.
        dialpadLayout.setVisibility(View.GONE);
        
        endCallButton = callView.findViewById(R.id.btEndCall);
        dialpadShown = false;
        	
        endCallButton.setOnClickListener(new CallButtonListener(this));
        speakerButton.setOnClickListener(new SpeakerToggleListener(this));
        
        
        if(contactBitmap!=null)
        	contactImageView.setImageBitmap(contactBitmap);
        
        // Not cancelable, so it closes only when handleStatusMessage dismisses it on a status that
        // is not one of the call-progress states.
        callDialog = new AlertDialog.Builder(this)
                .setTitle(callTitle)
                .setView(callView)
                .setIcon(R.drawable.icon)
                .setCancelable(false)
                .create();
        
        // The window size is copied, changed to fill the screen, and applied after show(), once
        // the dialog window has been laid out.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        
        wmlp.copyFrom(callDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        callDialog.show();
        callDialog.getWindow().setAttributes(wmlp); 
    }

    /**
     * Asks native code for the SMS URL on each call and caches it in the static field as well as
     * returning it.
     */
    public static String getSmsUrl()
    {
        smsUrl = GetSMSURLJNI();
        return smsUrl;
    }
    
    /**
     * Adds the current dial entry, with its duration, to the top of the call log and saves it;
     * calls with no entry or a duration of zero or less are skipped.
     */
    private void saveCallLog(int totalSeconds)
    {
        try
        {
            if ((currentCallLogEntry.length() > 0) && (totalSeconds > 0))
            {
                for (int j = maxLogEntries - 1; j > 0; j--)
                {
                    callLog[j] = callLog[j - 1];
                }
                
                // Splits seconds into h/m/s; 3725 gives 1, 2 and 5 and the text "1 H:02 M:05 S".
                // Minutes and seconds are padded to two digits, hours are not, and the hours part
                // appears only when above zero.
                int hours = totalSeconds / 3600;
                int minutes = (totalSeconds % 3600) / 60;
                int seconds = totalSeconds % 60;
                
                String durationInfo = "";
                if (hours > 0)
                {
                    durationInfo += hours + " H:";
                }
                if (minutes < 10)
                {
                    durationInfo += "0";
                }
                durationInfo += minutes + " M:";
                if (seconds < 10)
                {
                    durationInfo += "0";
                }
                durationInfo += seconds + " S";
                
                callLog[0] = currentCallLogEntry + " " + durationInfo;
                
                String logText = "";
                for (int k = 0; k < maxLogEntries; ++k)
                {
                    if ((callLog[k] != null) && (callLog[k].length() > 0))
                    {
                        logText += callLog[k] + "\n";
                    }
                }                
                SharedPreferences settings = getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
                settings.edit().putString("call_log", logText).commit();
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Clears both logs to empty strings, then fills each from its stored text, one trimmed
     * non-empty line per slot, keeping at most 30.
     */
    private void loadLogs()
    {
        for (int j = 0; j < maxLogEntries; ++j)
        {
            callLog[j] = "";
        }
        for (int j = 0; j < maxLogEntries; ++j)
        {
            dialLog[j] = "";
        }
        
        SharedPreferences settings = getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
        int k = 0;
        
        String s = settings.getString("call_log", "");
        if ((s != null) && (s.length() > 0))
        {
            int findIndex = 0;
            // The extra newline makes the last line, which has none of its own, get split out like
            // the others.
            s += '\n';
            int totalLen = s.length();
            int startIndex = 0;
            for (int j = 0; j < totalLen; j++)
            {
                if (s.charAt(j) == '\n')
                {
                    findIndex = j;
                    String Buf;
                    // Back-to-back newlines give an empty piece, which is skipped without using a
                    // slot.
                    if (findIndex <= startIndex)
                    {
                        Buf = "";
                    }
                    else
                    {
                        Buf = s.substring(startIndex, findIndex).trim();
                    }
                    startIndex = j + 1;
                    if ((Buf.length() > 0) && (k < maxLogEntries))
                    {
                        callLog[k] = Buf;
                        ++k;
                    }
                }
            }
        }
                        
        // Same splitting as above for the dial log; k is reset so this log also fills from index
        // 0.
        String s1 = settings.getString("dial_log", "");
        if ((s1 != null) && (s1.length() > 0))
        {
            int findIndex1 = 0;
            s1 += '\n';
            int totalLen = s1.length();
            int startIndex = 0;
            k = 0;
            for (int j = 0; j < totalLen; j++)
            {
                if (s1.charAt(j) == '\n')
                {
                    findIndex1 = j;
                    String Buf;
                    if (findIndex1 <= startIndex)
                    {
                        Buf = "";
                    }
                    else
                    {
                        Buf = s1.substring(startIndex, findIndex1).trim();
                    }
                    startIndex = j + 1;
                    if ((Buf.length() > 0) && (k < maxLogEntries))
                    {
                        dialLog[k] = Buf;
                        ++k;
                    }
                }
            }
        }
    }

    /**
     * With a positive code and mode other than 3, or a preset operator, it switches MainActivity
     * to its second tab instead of prompting; otherwise it shows a dialog to enter the operator
     * code, saved by OperatorSaveListener.
     */
    private void showOperatorDialog()
    {
        if (((operatorCode > 0) && (callMode != 3)) || DialerConfig.hasPresetOperator)
        {
            MainActivity.arrowsActivity = this;
            MainActivity.tabHost.setCurrentTab(1);
        }
        else
        {
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            View formView = factory.inflate(R.layout.operator_form, null);
            Dialog operatorCodeDialog = new AlertDialog.Builder(ArrowsActivity.this)
                    .setTitle("Enter operator code")
                    .setView(formView)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Save", new OperatorSaveListener(this))
                    .create();
            operatorCodeField = formView.findViewById(R.id.operator_code);
            // With a prefix, the field shows the code minus its leading prefix digits: prefix 12
            // and code 12345 show "345"; a code no longer than the prefix shows nothing. Without a
            // prefix, the whole code is shown.
            String opCode = DialerConfig.hasOperatorPrefix ? "" : String.valueOf(operatorCode);
            if(DialerConfig.hasOperatorPrefix && String.valueOf(operatorCode).length() > String.valueOf(DialerConfig.operatorPrefix).length())
            	opCode += String.valueOf(operatorCode).substring(String.valueOf(DialerConfig.operatorPrefix).length());
            
            // A code of -1 leaves the field blank.
            if (operatorCode >= 0)
            {
                operatorCodeField.setText(opCode);
            }
            operatorCodeDialog.show();
        }
    }

    // Each line of the message fills one field: flags, call flags, title, status, sub status, balance text, balance, footer.
    public final void handleStatusMessage(String s)
    {
        // The trailing newline makes the last field get parsed like the others; fields past the
        // eighth are counted but ignored.
        s += '\n';
        int findIndex = 0;
        int startIndex = 0;
        int colIndex = 0;
        int totalLen = s.length();
        for (int j = 0; j < totalLen; j++)
        {
            if (s.charAt(j) == '\n')
            {
                findIndex = j;
                String Buf;
                if (findIndex <= startIndex)
                {
                    Buf = "";
                }
                else
                {
                    Buf = s.substring(startIndex, findIndex).trim();
                }
                startIndex = j + 1;
                if ((colIndex == 0) && (Buf.length() > 0))
                {
                    // Keeps only the digits and reads them as a decimal number, so "8a1" gives 81;
                    // the low four bits then choose the message type.
                    long k = 0;
                    for (int i = 0; i < Buf.length(); ++i)
                    {
                        if ((Buf.charAt(i) >= '0') && (Buf.charAt(i) <= '9'))
                        {
                            k = (k * 10) + (Buf.charAt(i) - '0');
                        }
                    }
                    // Type 1 is a settings word: bits 8 and 9 give callMode, bit 5 shows the
                    // operator prompt, and bit 4 stores the settings. For example 817 (0x331) sets
                    // callMode 3, shows the prompt and saves the settings.
                    if ((k & ((1 << 4) - 1)) == 1)
                    {
                        callMode = (k >> 8) & ((1 << 2) - 1);
                        if ((k & (1 << 5)) != 0)
                        {
                            showOperatorDialog();
                        }
                        if ((k & (1 << 4)) != 0)
                        {
                            // Writes the same seven-line layout that reconnect sends and that
                            // onCreate reads back at the next start.
                            String dataBuf = "";
                            if (operatorCode >= 0)
                            {
                                dataBuf += operatorCode;
                            }
                            dataBuf += '\n';
                            dataBuf += sipUser + '\n';
                            dataBuf += sipDomain + '\n';
                            dataBuf += sipPassword + '\n';
                            dataBuf += sipProxy + '\n';
                            dataBuf += sipPort + '\n';
                            dataBuf += sipRealm + '\n';
                            SharedPreferences settings = getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
                            settings.edit().putString("dialer_settings", dataBuf).commit();
                        }
                    }
                    else if ((k & ((1 << 4) - 1)) == 2)
                    {
                        saveCallLog((int) ((k >> 8) & ((1 << 22) - 1)));
                    }
                }
                else if ((colIndex == 1) && (Buf.length() > 0))
                {
                    // Only the first character is used, as a single digit, so call flags from 0 to
                    // 9 can be set.
                    updateCallFlags(Buf.charAt(0) - '0');
                }
                else if (colIndex == 2)
                {
                    titleView.setText(Buf);
                }
                else if (colIndex == 3)
                {
                    // A '#' in the status becomes "..", so the status text can end in the dots
                    // that the comparisons below test for.
                    statusView.setText(Buf.replace("#", ".."));
                    statusText = statusMessage = Buf.replace("#", "..");
                    
                    // While a call is starting, a "Registered" status counts as progress, so the
                    // dialog stays open between pressing call and ringing.
                    if(callProgressState.equalsIgnoreCase("Call Progressing") && statusMessage.equalsIgnoreCase("Registered"))
			            statusMessage = "Call Progressing..";
			        
                    if(callProgressState.equalsIgnoreCase("Call Progressing") && statusMessage.equalsIgnoreCase("Ringing.."))
                    	callProgressState = "";
                    		// Each status other than the four call-progress states closes the
                    		// in-call dialog.
                    		if(callDialog!=null)
                    		{
                    			if( statusMessage.equalsIgnoreCase("Calling..") || 
		                            statusMessage.equalsIgnoreCase("Ringing..") || 
		                            statusMessage.equalsIgnoreCase("Connected") ||
		                            statusMessage.equalsIgnoreCase("Call Progressing..")
		                          )
		                    	{
		                    		
		                    	}
		                    	else
		                    	{
		                    		callDialog.dismiss();
		                        	callDialog.cancel();
		                    	}
                    		}
                }
                else if (colIndex == 4)
                {
                    // Literal backslash-n pairs in the text become real line breaks.
                    subStatusView.setText(Buf.replace("\\n", "\n"));
                    subStatusText = Buf.replace("\\n", "\n");
                }
                else if (colIndex == 5)
                {
                	balanceView.setText(Buf);
                }
                else if (colIndex == 6)
                {
                	// Stored only in the static field, for other classes to read.
                	balanceAmount = Buf;
                }
                else if (colIndex == 7)
                {
                    footerView.setText(Buf);
                    callTitle = Buf;
                }
                ++colIndex;
            }
        }
    }

    /**
     * Releases the service and tells native code to exit, waits one second on the calling thread,
     * then ends the process; dialerService must be non-null here.
     */
    public final void exitApp()
    {        
        dialerService.release();

        OnDialerExitJNI();
        
        try 
        {
            Thread.sleep(1000);
        } 
        catch (Exception e) 
        {
        }
        
        System.exit(1);
    }
    
    /**
     * Posted to the UI thread by run every half second.
     */
    private Runnable pollTask = new PollTask(this);
    private Runnable unusedTask = new ZeroLongPressListener(this); 

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.arrowspace_final);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        appContext = this;
        activity = this;
        instance = this;

	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	    nearEventCount = 0;
	        
    	// The height in pixels decides the number text size: above 600, it is set to 25sp.
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	                
        numberField = findViewById(R.id.contactNo);
        numberField.setOnClickListener(new ContactNumberClickListener(this));
        if (height > 600) 
        {
        	numberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
        
    	
        
        balanceView = findViewById(R.id.balance);
        statusView = findViewById(R.id.status);
        titleView = findViewById(R.id.title);
        footerView = findViewById(R.id.footer);
        contactNameView = findViewById(R.id.contactName);
        durationView = findViewById(R.id.duration);
        subStatusView = findViewById(R.id.subStatus);
                                
                                
        statusImage = findViewById(R.id.status_image);
        

        // The digit, star, hash, add and call keys are all routed to onTouch; zero and delete get
        // the click and long-click listeners below instead.
        keyOneLayout = findViewById(R.id.one);
        keyOneLayout.setOnTouchListener(this);
        keyTwoLayout = findViewById(R.id.two);
        keyTwoLayout.setOnTouchListener(this);
        keyThreeLayout = findViewById(R.id.three);
        keyThreeLayout.setOnTouchListener(this);
        keyFourLayout = findViewById(R.id.four);
        keyFourLayout.setOnTouchListener(this);
        keyFiveLayout = findViewById(R.id.five);
        keyFiveLayout.setOnTouchListener(this);
        keySixLayout = findViewById(R.id.six);
        keySixLayout.setOnTouchListener(this);
        keySevenLayout = findViewById(R.id.seven);
        keySevenLayout.setOnTouchListener(this);
        keyEightLayout = findViewById(R.id.eight);
        keyEightLayout.setOnTouchListener(this);
        keyNineLayout = findViewById(R.id.nine);
        keyNineLayout.setOnTouchListener(this);
        keyStarLayout = findViewById(R.id.star);
        keyStarLayout.setOnTouchListener(this);
        keyZeroLayout = findViewById(R.id.zero);
        keyHashLayout = findViewById(R.id.hash);
        keyHashLayout.setOnTouchListener(this);
        keyAddLayout = findViewById(R.id.add);
        keyAddLayout.setOnTouchListener(this);
        keyCallLayout = findViewById(R.id.call);
        keyCallLayout.setOnTouchListener(this);
        keyDeleteLayout = findViewById(R.id.delete);
        
        keyZeroLayout.setOnClickListener(new ZeroClickListener(this));
        keyZeroLayout.setOnLongClickListener(new ZeroLongClickListener(this));
        keyDeleteLayout.setOnClickListener(new DeleteClickListener(this));
        keyDeleteLayout.setOnLongClickListener(new LongPressDeleteListener(this));
        
        // The hardware volume keys change the ring volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // Resets all settings to defaults and then reads the stored seven-line settings text; a
        // preset operator code always wins over the stored one.
        try
        {
        	if(DialerConfig.hasPresetOperator)
            	operatorCode = DialerConfig.presetOperatorCode;
        	else
        		operatorCode = -1;
            sipRealm = sipPassword = sipDomain = sipUser = sipProxy = "";
            sipPort = "5060";
            
            SharedPreferences settings = getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
            String s = settings.getString("dialer_settings", "");
            if ((s != null) && (s.length() > 0))
            {
                s += '\n';

                int findIndex = 0;
                int startIndex = 0;
                int colIndex = 0;
                int totalLen = s.length();
                for (int j = 0; j < totalLen; j++)
                {
                    if (s.charAt(j) == '\n')
                    {
                        findIndex = j;
                        String Buf;
                        if (findIndex <= startIndex)
                        {
                            Buf = "";
                        }
                        else
                        {
                            Buf = s.substring(startIndex, findIndex);
                        }
                        // Each field is trimmed and also read as a number from its digits alone;
                        // only the operator code and the port use that number.
                        if (Buf == null)
                        {
                            Buf = "";
                        }
                        Buf = Buf.trim();
                        startIndex = j + 1;
                        
                        long k = 0;
                        for (int i = 0; i < Buf.length(); ++i)
                        {
                            if ((Buf.charAt(i) >= '0') && (Buf.charAt(i) <= '9'))
                            {
                                k = (k * 10) + (Buf.charAt(i) - '0');
                            }
                        }
                        if (colIndex == 0)
                        {
                            if(DialerConfig.hasPresetOperator)
                            	operatorCode = DialerConfig.presetOperatorCode;
                            else
                            	operatorCode = k;
                        }
                        else if (colIndex == 1)
                        {
                            sipUser = Buf;
                        }
                        else if (colIndex == 2)
                        {
                            sipDomain = Buf;
                        }
                        else if (colIndex == 3)
                        {
                            sipPassword = Buf;
                        }
                        else if (colIndex == 4)
                        {
                            sipProxy = Buf;
                        }
                        else if (colIndex == 5)
                        {
                            // The port keeps only its digits, so an empty line gives "0" and not
                            // the default.
                            sipPort = String.valueOf(k);
                        }
                        else if (colIndex == 6)
                        {
                            sipRealm = Buf;
                        }
                        ++colIndex;
                    }
                }
            }

            // Inside the same try, so an exception while reading settings also skips loading the
            // logs.
            loadLogs();
        }
        catch (Exception ex)
        {
        }

        // Native code is initialized before the service is created and before reconnect sends the
        // settings.
        InitDialerJNI();
        dialerService = DialerService.create(this, getApplicationContext());
        
        if(useSavedContact)
        {
	        // Connects with the stored settings when an operator code is known, otherwise prompts
	        // for one.
	        if (operatorCode > 0)
	        {
	            reconnect();
	        }
	        else
	        {
	            showOperatorDialog();
	        }
        }
        else
        {
        	contactNameView.setText(savedContactName);
        	numberField.setText(savedContactNumber);        	
        }
        
        // Starts run(), which posts a poll to the UI thread every 500 ms until onDestroy.
        pollThread = new Thread(this);
        pollThread.start();
        
        CallLogActivity.arrowsActivity=this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Always returns true so the menu is shown; its items are added in onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Adds a key's character at the cursor when the finger lifts, and always returns true so this
     * handler alone consumes the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent action) 
    {
        switch (v.getId()) 
        {
            case R.id.one:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "1");
                break;
            }
            case R.id.two:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "2");
                break;
            }
            case R.id.three:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "3");
                break;
            }
            case R.id.four:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "4");
                break;
            }
            case R.id.five:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "5");
                break;
            }
            case R.id.six:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "6");
                break;
            }
            case R.id.seven:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "7");
                break;
            }
            case R.id.eight:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "8");
                break;
            }
            case R.id.nine:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "9");
                break;
            }
            case R.id.star:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "*");
                break;
            }
            case R.id.hash:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                	numberField.getText().insert(numberField.getSelectionStart(), "#");
                break;
            }
            case R.id.add:
            {
                // Opens the system screen to show or create a contact with the typed number;
                // nothing happens when the field is empty.
                if (action.getAction() == MotionEvent.ACTION_UP) 
                {
                    if (numberField.getText().length() > 0) 
                    {
                        String mobileNo = numberField.getText().toString();                   
                        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:"+ mobileNo));
                        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.delete:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                {
                	// While the screen shows a saved contact, any deletion also clears its name
                	// and picture, since the number no longer matches it.
                	if(!useSavedContact)
                	{
                		contactNameView.setText("");
                		contactBitmap = null;
                	}
                	
                    String str = numberField.getText().toString();
                    if (str != null && str.length() != 0) 
                    	str = removeCharAt(str.length() - 1, str);

                    numberField.setText(str);
                    // After one deletion the next key press no longer clears the contact.
                    useSavedContact = true;
                }
                break;
            }
            case R.id.call:
            {
                if (action.getAction() == MotionEvent.ACTION_UP) 
                {
                    if (numberField.getText().toString().length() > 0) 
                    {
                    	Log.e("elio","calling: " + numberField.getText().toString());
                    }
                    
                    // Set before startCall so the first status messages of the new call keep the
                    // dialog open.
                    callProgressState = "Call Progressing";
                    startCall(numberField.getText().toString());                    
                }
                break;
            }
            default:
            {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) 
    {
        // Item ids match those added in onPrepareOptionsMenu; Exit (1005) and any other id reach
        // the exit branch.
        if (aMenuItem.getItemId() == 1000) 
        {
            showOperatorDialog();
            return true;
        }
        else if (aMenuItem.getItemId() == 1001) 
        {
            reconnect();
        }
        else if (aMenuItem.getItemId() == 1002) 
        {
            startCall(GetIVRNoJNI());
        }
        else
        {
            // Waits half a second if native exit reports true, then exitApp, which calls native
            // exit again before ending the process.
            if (OnDialerExitJNI()) 
            {                
                try 
                {
                        Thread.sleep(500);
                } 
                catch (Exception e) 
                {
                        // Do nothing.  If this wait is interrupted, just continue.
                }
            }
            exitApp();
        }
        return super.onOptionsItemSelected(aMenuItem);
    }

    @Override
    protected void onPause()
    {
        // While near, the black screen covers this one and closes on the far reading heard here.
        if (!DialerConfig.proximityNear)
        {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Makes the sleep in run throw, which ends the polling loop.
        pollThread.interrupt();
        super.onDestroy();
    }
    
    @Override    
    public boolean onPrepareOptionsMenu(Menu aMenu)
    {    
        super.onPrepareOptionsMenu(aMenu);
        // Clears the menu and adds the four items again each time it is about to be shown.
        aMenu.clear();
        
        MenuItem settingsItem = aMenu.add(1,1000,0,"Settings");
        settingsItem.setIcon(R.drawable.settings);
        
        MenuItem reconnectItem = aMenu.add(2,1001,0,"Reconnect");
        reconnectItem.setIcon(R.drawable.reconnect_option);
        
        MenuItem ivrItem = aMenu.add(3,1002,0,"IVR");
        ivrItem.setIcon(R.drawable.ivr_option);
        
        MenuItem exitItem = aMenu.add(1,1005,0,"Exit");
        exitItem.setIcon(R.drawable.exit);
        
        return true;
    }
    
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data)
    {
        super.onActivityResult(reqCode, resCode, data);
        // Request code 1 is a contact pick; the last segment of the returned URI is used as the
        // phone row _ID.
        if(reqCode == 1 && resCode == RESULT_OK)
        {
            String contactID = data.getData().getLastPathSegment();
            
            @SuppressWarnings("deprecation")
            Cursor phones = this.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactID}, null);
            
            if (phones.moveToFirst()) 
            {
                do
                {
                    int phoneNumberDataIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneNameDataIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    
                    // A missing column gives an empty string rather than an error.
                    String phoneNo = phoneNumberDataIndex < 0 ? "" : phones.getString(phoneNumberDataIndex);
                    String contactName = phoneNameDataIndex < 0 ? "" : phones.getString(phoneNameDataIndex);
                    
                    String validPhoneNo = "";
                    
                    // Keeps digits only, so "+1 (555) 010-2233" becomes "15550102233".
                    for (int i = 0; i < phoneNo.length(); ++i) 
                    {
                        if ((phoneNo.charAt(i) >= '0') && (phoneNo.charAt(i) <= '9')) 
                        {
                            validPhoneNo = validPhoneNo + phoneNo.charAt(i);
                        }
                    }
                    
                    // The first row with any digits fills the fields and ends the loop; rows
                    // without digits are skipped.
                    if (validPhoneNo.length() > 0) 
                    {
                        this.contactName = contactName;
                        this.contactNumber = validPhoneNo;
                        
                        numberField.setText(contactNumber);
                        contactNameView.setText(contactName);
                                        
                        break;
                    }
                } while (phones.moveToNext());
            }
            // Closed after the loop whether or not a usable number was found.
            phones.close();
        }
    }

	@Override
	protected void onResume() {
        // Registered on each resume; onPause unregisters only when the last reading was far.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	    super.onResume();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
        // A reading below the sensor's maximum range counts as near; each near reading sets the
        // shared flag and starts the black screen activity again.
        if (event.values[0] < event.sensor.getMaximumRange()) 
        {
        	DialerConfig.proximityNear = true;
        	++nearEventCount;
        	Log.e("elio", "near count: " + nearEventCount + " " + DialerConfig.proximityNear);
        	startActivity(new Intent(getApplicationContext(), BlackScreenActivity.class));
        } 
        else 
        {
        	Log.e("elio", "far count: " + nearEventCount + "  " + DialerConfig.proximityNear);
        	// A far reading only clears the shared flag; closing the black screen is left to that
        	// activity.
        	DialerConfig.proximityNear = false;
        }
	}

    @Override
    public void onBackPressed() 
    {
        // Any of flag bits 0 to 2, such as the 4 set by startCall, makes back end the call;
        // otherwise it asks before exiting.
        if((callFlags & (1 << 0 | 1 << 1 | 1 << 2)) != 0)
        {
        	EndCallJNI();
        }
        else
        {
	    	AlertDialog.Builder b  = new AlertDialog.Builder(this);
	        b.setCancelable(true);
	        b.setTitle("Confirmation");
	        b.setIcon(R.drawable.icon);
	        b.setInverseBackgroundForced(true);
	        b.setMessage("Do you want to exit?");
	        b.setPositiveButton("Yes",new ExitConfirmListener(this));
	        b.setNegativeButton("No",new ExitCancelListener(this));
	        b.create().show();
        }
    }
    
    /**
     * Runs on pollThread: every 500 ms it posts pollTask to the UI thread, so view updates never
     * happen on this thread.
     */
    @Override
    public void run() 
    {
        try 
        {
            while(true) 
            {
                Thread.sleep(500);
                
                // post only queues the task, so a slow task delays the ones after it but never
                // runs at the same time as them.
                uiHandler.post(pollTask);
            }
        } 
        catch (Exception e) 
        {
            // Interrupted: stop polling.
        }
    }
}
