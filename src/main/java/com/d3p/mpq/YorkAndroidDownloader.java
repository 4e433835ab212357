package com.d3p.mpq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class passes data back and forth between a client and a remote service that does the actual downloading.
 */
public class YorkAndroidDownloader implements IDownloaderClient {

    // ------------------------------------------------
    // Member variables
    // ------------------------------------------------

    // User interface components
    private ProgressBar         m_ProgressBar;
    private TextView            m_StatusText;
    private TextView            m_ProgressFraction;
    private TextView            m_ProgressPercent;
    private TextView            m_AverageSpeed;
    private TextView            m_TimeRemaining;
    private View                m_Dashboard;
    private View                m_CellMessage;
    private Button              m_PauseButton;
    private Button              m_WiFiSettingsButton;
    
    // Stored copies of references to other objects
    private IStub               m_DownloaderClient;
    private IDownloaderService  m_RemoteService;
    private Context             m_Context;
    
    // We show our progress UI within a dialog box for deployment in any style activity
    private AlertDialog         m_AlertDialog;
    
    // Tracking info - have we notified analytics that we started and finished downloads?
    private boolean             m_bSentStartDownload = false;
    private boolean             m_bSentFinishDownload = false;
    
    // Current state is the protocol state (DOWNLOADING, PAUSED, etc)
    // Just save the state int, not the name, so we can format as needed when UI update is called.
    private int                 m_iState = 0;
    
    // Saved pause button state, so it doesn't have to be read back from the button text.
    private boolean             m_bButtonPauseState = false;
    

    // ------------------------------------------------
    // Private Methods
    // ------------------------------------------------

    /**
     * Set the state. Just save the state int, not the name, 
     * so we can format as needed when UI update is called.
     */
    private void SetState( int iNewState ) {
        // The status text is rewritten only when the state actually changes.
        if( m_iState != iNewState ) {
            m_iState = iNewState;
            if( m_StatusText != null ) {
                m_StatusText.setText( Helpers.getDownloaderStringResourceIDFromState( iNewState ) );
            }
        }
    }
    
    
    /**
     * Set button text paused/unpaused depending on the requested state.
     * Save the state for later reference, so it can be looked at instead of reading
     * back the button text.
     */
    private void SetButtonPausedState( boolean bNewButtonState ) {
        // The flag is kept even when the button is null, so click handling stays correct.
        m_bButtonPauseState = bNewButtonState;
        if( m_PauseButton != null ) {
            int iButtonText = m_bButtonPauseState ? R.string.text_button_resume : R.string.text_button_pause;
            m_PauseButton.setText( iButtonText );
        }
    }
    
    
    /**
     * Reverse the byte order of a 32 bit int.
     */
    private int EndianSwap32( int iInputValue ) {
        // Exchange the bytes within each 16-bit word, then swap the two 16-bit words.
        int iRetVal = ( ( iInputValue << 8 ) & 0xFF00FF00 ) | ( ( iInputValue >> 8 ) & 0x00FF00FF );
        // The 0xFFFF mask is needed because >> copies the sign bit, which would otherwise set the
        // upper half for negative words.
        iRetVal = ( iRetVal << 16 ) | ( ( iRetVal >> 16 ) & 0xFFFF );
        return iRetVal;
    }
    

    /**
     * Reverse the byte order of a 64 bit long.
     */
    private long EndianSwap64( long lInputValue ) {
        // Exchange the bytes within each 16-bit word, then the 16-bit words within each
        // 32-bit word, then swap the two 32-bit words.
        long lRetVal = ( ( lInputValue << 8 ) & 0xFF00FF00FF00FF00L ) | ( ( lInputValue >> 8 ) & 0x00FF00FF00FF00FFL );
        lRetVal = ( ( lRetVal << 16 ) & 0xFFFF0000FFFF0000L ) | ( ( lRetVal >> 16 ) & 0x0000FFFF0000FFFFL );
        // The 0xFFFFFFFFL mask clears the sign bits that >> copies in from a negative value.
        lRetVal = ( lRetVal << 32 ) | ( ( lRetVal >> 32 ) & 0xFFFFFFFFL );
        return lRetVal;
    }
        

    /**
     * Run an async task that verifies the CRC32 of the downloaded expansion file / .sar file,
     * deleting it if it is invalid, and update the UI accordingly.
     */
    void RunCrc32CheckOnExpansionFile() {
        
        final AsyncTask<Object,DownloadProgressInfo,Boolean> task = new AsyncTask<Object,DownloadProgressInfo,Boolean>() {
            // Cache the expansion path.
            final String sExpansionPath = GetExpansionFilePath( m_Context );
        
            @Override
            protected void onPreExecute(){
                if( m_Dashboard != null ) {
                    m_Dashboard.setVisibility( View.VISIBLE );
                }
                if( m_CellMessage != null ) {
                    m_CellMessage.setVisibility( View.GONE );
                }
                if( m_StatusText != null ) {
                    m_StatusText.setText( R.string.text_verifying_download );
                }
                if( m_PauseButton != null ) {
                    m_PauseButton.setVisibility( View.GONE );
                }
                if( m_ProgressBar != null ) {
                    m_ProgressBar.setIndeterminate( true );
                }
                
                super.onPreExecute();
            }
            
            @Override
            protected Boolean doInBackground( Object... params ) {
                boolean bRetVal = true;
                
                // Do the heavy lifting in the native code.
                boolean bCrc32Valid = YorkAndroid.NativeRunCrc32CheckOnSarFile( sExpansionPath );
                if( bCrc32Valid == false ) {
                    // Deleting a file that fails the CRC makes the next startup check find it
                    // missing and download it again.
                    File expansionFile = new File( sExpansionPath );
                    expansionFile.delete();
                    
                    bRetVal = false;
                }
                
                return bRetVal;
            }

            @Override
            protected void onProgressUpdate( DownloadProgressInfo... values ) {
                // Update the UI by forwarding it to the onDownloadProgress( DownloadProgressInfo progress ).
                // This is value[0].
                YorkAndroidDownloader.this.onDownloadProgress( values[0] );
                super.onProgressUpdate(values);
            }
            
            @Override
            protected void onPostExecute( Boolean result ) {
                if( result ) {
                    if( m_AlertDialog != null ) {
                        m_AlertDialog.dismiss();
                        m_AlertDialog = null;
                    }
                    
                    // Notify analytics via JNI.
                    YorkAndroid.NativeDoAnalyticsForFinishDownload();
                    
                    // Tell the native code, via JNI, that the startup download checks are complete
                    // (the download finished in onDownloadStateChanged( int newState ) below and the file is valid).
                    YorkAndroid.NativeStartupDownloadChecksComplete();                    
                } else {
                    if( m_Dashboard != null ) {
                        m_Dashboard.setVisibility( View.GONE );
                    }
                    if( m_CellMessage != null ) {
                        m_CellMessage.setVisibility( View.GONE );
                    }
                    if( m_StatusText != null ) {
                        m_StatusText.setText( R.string.text_validation_failed );
                    }
                    if( m_PauseButton != null ) {
                        m_PauseButton.setVisibility( View.GONE );
                    }
                }
                
                super.onPostExecute( result );
            }
        };
        task.execute( new Object() ); // do the work.
    }


    /**
     * Do simple checks to determine if a .sar file is valid, so we know if we have to delete it.
     * 1. Is it really in .sar format?  Check the signature and version on the file.
     * 2. Is the .sar file the expected size?
     */
    private boolean IsValidSarFile( File fileToValidate ) {
        boolean bRetVal = false;
        RandomAccessFile kRaFile = null;
        
        try {
            kRaFile = new RandomAccessFile( fileToValidate, "r" );
            
            // Values are stored little-endian, so the result of readInt() has to be swapped.
            int iFileSig = EndianSwap32( kRaFile.readInt() );
            if( 55935 != iFileSig ) {
                Log.e( "Seoul", "SAR file \"" + fileToValidate.toString() + "\" has invalid signature '" + iFileSig + "'" );
                kRaFile.close();
            } else {
                // Values are stored little-endian, so the result of readInt() has to be swapped.
                int iFileVersion = EndianSwap32( kRaFile.readInt() );
                if( 12 != iFileVersion ) {
                    Log.e( "Seoul", "SAR file \"" + fileToValidate.toString() + "\" has invalid version '" + iFileVersion + "'" );
                    kRaFile.close();
                } else {
                    // Values are stored little-endian, so the result of readLong() has to be swapped.
                    long zTotalPackageFileSizeInBytes = EndianSwap64( kRaFile.readLong() );
                    // The header records the size of the whole package, so a truncated or partly
                    // written file fails this check.
                    if( zTotalPackageFileSizeInBytes != fileToValidate.length() ) {
                        Log.e( "Seoul", "SAR file \"" + fileToValidate.toString() + "\" has expected size '" + zTotalPackageFileSizeInBytes + "' but actual size '" + fileToValidate.length() + "'" );
                        kRaFile.close();
                    } else {
                        kRaFile.close();
                        bRetVal = true;
                    }
                }
            }
        } catch ( IOException e ) {
            e.printStackTrace();
            Log.e( "Seoul", "Exception while attempting to check .sar file, assuming it is invalid." );
            // swallow it up
            if( kRaFile != null ) {
                try {
                    kRaFile.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        
        return bRetVal;
    }


    /**
     * Do our checks to see if the .sar file exists AND is valid.
     * An invalid file is deleted.
     */
    private boolean IsExpansionFilePresentAndComplete( Context inContext ) {
        boolean bRetVal = false;
        
        // Fully-qualified path of the expansion file.
        final String sExpansionFilePath = GetExpansionFilePath( inContext );
        
        File expansionFile = new File( sExpansionFilePath );
        if( expansionFile.exists() == false ) {
            Log.e( "Seoul", "Expansion file \"" + expansionFile.toString() + "\" does not exist." );
        } else {
            // Run a check to see if it really is a .sar file that we created.
            if( IsValidSarFile( expansionFile ) == false ) {
                Log.e( "Seoul", "Expansion file \"" + expansionFile.toString() + "\" is present but invalid, deleting." );
                // Removing the invalid file means the download service has to fetch the whole file
                // again.
                expansionFile.delete();
            } else {
                bRetVal = true;
            }
        }  
              
        return bRetVal;    
    }


    /**
     * Determine whether the expansion file has to be downloaded.
     * 1. Do the APK's assets have the content package in them?  Then nothing needs downloading.
     * 2. Is the expansion file present and complete / valid?  If not, it needs downloading.
     */
    private boolean NeedsToDownloadExpansionFile( Context inContext ) {
        boolean bRetVal = false;
            
        // Test to see if we have the .sar file in the APK.
        try {
            AssetFileDescriptor expansionResourceFileDescriptor = inContext.getResources().getAssets().openFd( "Data/Android_BaseContent.sar" );
            // openFd throws when the asset is missing, so that case goes to the catch below, which
            // treats the package as absent.
            if( expansionResourceFileDescriptor != null ) {
                expansionResourceFileDescriptor.close();
                Log.e( "Seoul", "Content package is present in APK, not downloading expansion file." );
                // Content bundled in the APK takes priority; the expansion file is then neither
                // checked nor deleted.
                return false;
            } else {
                Log.e( "Seoul", "Content package is NOT present in APK, checking for expansion file download." );
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e( "Seoul", "Content package is NOT present in APK, checking for expansion file download." );
        }
        
        // Run the check and validate the package - IsExpansionFilePresentAndComplete() checks for present AND valid.
        if( IsExpansionFilePresentAndComplete( inContext ) == false ) {
            bRetVal = true;
        }
    
        return bRetVal;
    }


    /**
     * Set up our UI.
     */
    private void InitializeUI( Activity inActivity ) {
        m_Context = inActivity;
        // The stub must exist before onStart(), which connects only when it is non-null; this
        // means connecting only while downloading.
        m_DownloaderClient = DownloaderClientMarshaller.CreateStub( this, YorkAndroidDownloaderService.class );

        // Inflated with no parent because the dialog built below hosts the view.
        View rootDownloaderView = inActivity.getLayoutInflater().inflate( R.layout.downloader, null );
        
        // Set up all references to UI components
        m_ProgressBar = (ProgressBar) rootDownloaderView.findViewById( R.id.progressBar );
        m_StatusText = (TextView) rootDownloaderView.findViewById( R.id.statusText );
        m_ProgressFraction = (TextView) rootDownloaderView.findViewById( R.id.progressAsFraction );
        m_ProgressPercent = (TextView) rootDownloaderView.findViewById( R.id.progressAsPercentage );
        m_AverageSpeed = (TextView) rootDownloaderView.findViewById( R.id.progressAverageSpeed );
        m_TimeRemaining = (TextView) rootDownloaderView.findViewById( R.id.progressTimeRemaining );
        m_Dashboard = rootDownloaderView.findViewById( R.id.downloaderDashboard );
        m_CellMessage = rootDownloaderView.findViewById( R.id.approveCellular );
        m_PauseButton = (Button) rootDownloaderView.findViewById( R.id.pauseButton );
        m_WiFiSettingsButton = (Button) rootDownloaderView.findViewById( R.id.wifiSettingsButton );
        
         m_PauseButton.setOnClickListener
            (
                new View.OnClickListener()
                {
                    public void onClick(View view) 
                    {
                        // Member variable saves the current button play/pause state, so it
                        // doesn't have to be read back with getText.
                        if( true == m_bButtonPauseState ) {
                            if( m_RemoteService != null ) {
                                m_RemoteService.requestContinueDownload();
                            }
                        } else {
                            if( m_RemoteService != null ) {
                                m_RemoteService.requestPauseDownload();
                            }
                        }
                        
                        // The button state is toggled even when the service is not connected yet.
                        SetButtonPausedState( !m_bButtonPauseState );
                    }
                }
            );
        
        m_WiFiSettingsButton.setOnClickListener
            (
                new View.OnClickListener() 
                {
                   public void onClick( View view ) 
                   {    
                       if( m_Context != null ) {
                           m_Context.startActivity( new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS ) );
                       }
                   }
               }
            );
    
       Button resumeOnCell = (Button) rootDownloaderView.findViewById( R.id.resumeOverCellular );
       if( resumeOnCell != null ) {
           resumeOnCell.setOnClickListener( new View.OnClickListener() {
               public void onClick( View view ) 
               {                            
                   // Continue the download using the cellular network
                   if( m_RemoteService != null ) {
                       // Cellular downloads have to be allowed through the flags before the
                       // continue request, or the service may pause again waiting for permission.
                       m_RemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR );
                       m_RemoteService.requestContinueDownload();
                   }
                   
                   if( m_CellMessage != null ) {
                       m_CellMessage.setVisibility( View.GONE );
                   }
               }
           } );
       }
       
       // Declare and show the alert dialog.
       AlertDialog.Builder builder = new AlertDialog.Builder( inActivity );
       builder.setView( rootDownloaderView );
       m_AlertDialog = builder.create();
       m_AlertDialog.show();
    }
    
    
    // ------------------------------------------------
    // Public Static Methods
    // ------------------------------------------------

    /**
     * Generate and return the full path for the expansion file / .sar file,
     * or the empty string if it can't be determined.
     */
    public static String GetExpansionFilePath( Context inContext ) {
        String sRetVal = "";
        
        try {
            // Flags 0 ask for the basic package info only; versionCode is the value needed.
            PackageInfo packageInfo = inContext.getPackageManager().getPackageInfo( inContext.getPackageName(), 0 );
            
            // Filename is a function of the main expansion file and the APK version number.
            int iVersion = packageInfo.versionCode;
            boolean isMain = true;
            // The file name depends on versionCode, so a new APK version looks for a different
            // expansion file.
            String fileName = Helpers.getExpansionAPKFileName( inContext, isMain, iVersion );
            sRetVal = Helpers.generateSaveFileName( inContext, fileName );
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing should ever happen with this, leave for debugging.
            e.printStackTrace();
            Log.e( "Seoul", "Exception while getting expansion file path, returning the empty string." );
        }
        
        return sRetVal;
    }
    
    
    // ------------------------------------------------
    // Public Methods
    // ------------------------------------------------
    
    /**
     * Default constructor.
     */
    public YorkAndroidDownloader()
    {
    }

    
    /**
     * Check whether the expansion file has to be downloaded and, if so, show the progress UI
     * and start the download service.  Otherwise report the startup download checks as complete.
     */
    public void onCreate( Activity inActivity, Bundle savedInstanceState ) {
        // If we need to download, do this stuff.
        if( NeedsToDownloadExpansionFile( inActivity ) == true ) {
    
            try {
                InitializeUI( inActivity );
                // The extra marks a relaunch from the download notification as already past the
                // startup checks.
                Intent runIntent = new Intent( inActivity, YorkAndroid.class );
                runIntent.putExtra( "bStartupDownloadChecksComplete", true );
                PendingIntent intentToLaunchThisActivityFromNotification = PendingIntent.getActivity( inActivity, 1024, runIntent, 0 );
                                                                        
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( inActivity, intentToLaunchThisActivityFromNotification, YorkAndroidDownloaderService.class );
    
                // Returning here leaves NativeStartupDownloadChecksComplete() to the verification
                // task once the download completes and the file is valid.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files, show progress
                    if( false == m_bSentStartDownload ) {
                        m_bSentStartDownload = true;
                        YorkAndroid.NativeDoAnalyticsForStartDownload();
                    }
                    return;
                } else {
                    // No download is required after all, so dismiss the dialog.
                    m_AlertDialog.dismiss();
                }
            } catch( PackageManager.NameNotFoundException e1 ) {
                // Nothing should ever happen with this, leave for debugging.
                e1.printStackTrace();
            }
        }
        
        // Nothing is being downloaded, so the startup download checks are complete.
        YorkAndroid.NativeStartupDownloadChecksComplete();
    }
    
    
    /**
     * Dismiss the progress dialog, if it is showing.
     */
    public void onDestroy() {
        if( m_AlertDialog != null ) {
            m_AlertDialog.dismiss();
            // Clearing the reference stops the verification task from dismissing a dialog that is
            // already gone.
            m_AlertDialog = null;
        }
    }
    
    
    /**
     * Connect to the downloader service, if we are downloading.
     */
    protected void onStart( Context inContext ) {
        if( m_DownloaderClient != null ) {
            m_DownloaderClient.connect( inContext );
        }
    }

    
    /**
     * Disconnect from the downloader service, if we are downloading.
     */
    protected void onStop( Context inContext ) {
        if( m_DownloaderClient != null) {
            m_DownloaderClient.disconnect( inContext );
        }
    }
    
    
    /**
     * Create the proxy to the remote service and register our messenger with it.
     */
    @Override
    public void onServiceConnected( Messenger m ) {
        // m_DownloaderClient is set in InitializeUI(), which runs before any connect, so it is
        // non-null here.
        m_RemoteService = DownloaderServiceMarshaller.CreateProxy( m );
        // Registering our messenger makes the service send its state and progress callbacks to
        // this client.
        m_RemoteService.onClientUpdated( m_DownloaderClient.getMessenger() );
    }

    
    /**
     * Update the UI for the new download state.  When the download has completed,
     * start verifying the downloaded file.
     */
    @Override
    public void onDownloadStateChanged( int newState ) {
        // Called before the switch so the status text follows every state, including
        // STATE_COMPLETED, which returns early.
        SetState( newState );
        
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via m_RemoteService.
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                showDashboard = true;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                // The state can be reported more than once; the flag makes sure only one
                // verification task ever starts.
                if( false == m_bSentFinishDownload ) {
                    m_bSentFinishDownload = true;
                    RunCrc32CheckOnExpansionFile();
                }
                
                // Returns before the visibility updates below so the verifying UI set by the
                // task's onPreExecute is not overwritten.
                return;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            // These are the only states that show the cellular approval message.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
                
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            // Any state not listed is shown as paused with an indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
                break;
        }
        
        final int visibility = showDashboard ? View.VISIBLE : View.GONE;
        
        // Visibility is set only when it differs, which avoids redundant view updates.
        if( m_Dashboard != null ) {
            if (m_Dashboard.getVisibility() != visibility) {
                m_Dashboard.setVisibility( visibility );
            }
        }

        final int cellVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        
        if( m_CellMessage != null ) {
            if (m_CellMessage.getVisibility() != cellVisibility) {
                m_CellMessage.setVisibility( cellVisibility );
            }
        }

        if( m_ProgressBar != null ) {
            m_ProgressBar.setIndeterminate( indeterminate );
        }
        
        SetButtonPausedState( paused );

    }

    
    /**
     * Update the download progress UI: speed, time remaining, progress bar,
     * percentage and fraction.
     */
    @Override
    public void onDownloadProgress( DownloadProgressInfo progress ) {
        if ( m_AverageSpeed != null && m_Context != null ) {
            m_AverageSpeed.setText( m_Context.getString( R.string.kilobytes_per_second,
                    Helpers.getSpeedString( progress.mCurrentSpeed ) ) );
        }
        if ( m_TimeRemaining != null && m_Context != null) {
            m_TimeRemaining.setText( m_Context.getString( R.string.time_remaining, Helpers.getTimeRemaining( progress.mTimeRemaining ) ) );
        }
       
        if( m_ProgressBar != null ) {
            // Both values are shifted by 8 (divided by 256) so that byte counts beyond the int
            // range still fit, e.g. a 2^32 byte total becomes a max of 2^24; shifting both keeps
            // the ratio unchanged.
            m_ProgressBar.setMax( (int) ( progress.mOverallTotal >> 8 ) );
            m_ProgressBar.setProgress( (int) ( progress.mOverallProgress >> 8 ) );
        }
        
        if( m_ProgressPercent != null ) {
            // Computed in long arithmetic, e.g. 512 * 100 / 2048 = 25, so the result is truncated
            // to a whole percent.
            m_ProgressPercent.setText( Long.toString( progress.mOverallProgress * 100 / progress.mOverallTotal ) + "%" );
        }
        
        if( m_ProgressFraction != null ) {
            m_ProgressFraction.setText( Helpers.getDownloadProgressString( progress.mOverallProgress, progress.mOverallTotal ) );
        }
    }

}
