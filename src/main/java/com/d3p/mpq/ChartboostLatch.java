/*
 * Forwards Android activity lifecycle events to the Chartboost SDK, but only once GetStatus
 * reports the latch closed; before then each lifecycle call only records the latest stage in
 * m_eLifecycle. ActivateChartboost stores the app ID and signature and triggers the CBID
 * condition. Execute, run on the UI thread, starts Chartboost with those values and replays
 * onCreate plus every recorded stage up to the latest. Every SDK call sits in a try block, so
 * exceptions are logged and never thrown to the caller.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

public class ChartboostLatch
	extends Latch
{

	//_____________________________________________________________________________
	// Construction
	
	public ChartboostLatch(
		Activity _Activity
		)
	{
		// Only the constructor and ChartboostStart set m_Activity; the other lifecycle calls and
		// Execute reuse whichever activity was stored last.
		m_Activity = _Activity;
		
		m_sCBID = null;
		m_sCBSignature = null;
	}
	
	
	//_____________________________________________________________________________
	// Public methods

	public void ChartboostStart(
		Activity _Activity
		)
	{
		m_Activity = _Activity;
		
		try
		{
			// While the latch is not closed the SDK call is skipped, but the stage is still
			// recorded below so that Execute can replay it later.
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onStart(m_Activity);		
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
		
		// Recorded even when the SDK call throws, since the catch block does not return.
		m_eLifecycle = eLifecycleStart;
	}

	public void ChartboostResume()
	{
		try
		{
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onResume(m_Activity);		
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
		
		m_eLifecycle = eLifecycleResume;
	}

	public void ChartboostPause()
	{
		try
		{
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onPause(m_Activity);		
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
		
		m_eLifecycle = eLifecyclePause;
	}
	
	public void ChartboostStop()
	{
		try
		{
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onStop(m_Activity);
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
		
		m_eLifecycle = eLifecycleStop;
	}

	public void ChartboostDestroy()
	{
		try
		{
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onDestroy(m_Activity);
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
		
		m_eLifecycle = eLifecycleDestroy;
	}

	/**
	 * Back presses are not recorded in m_eLifecycle, so one made before activation is never
	 * replayed.
	 */
	public void ChartboostBackPressed()
	{
		try
		{
			if(Latch.EState.kLatchClosed == GetStatus())
			{
				Chartboost.onBackPressed();
			}
		}
		catch(Exception e)
		{
			// Suppress any errors
			Log.i("Seoul", e.getMessage());
		}
	}

	public void ActivateChartboost(
		String sID,
		String sSignature
		)
	{
		// The credentials are stored before Trigger so they are already in place whenever Execute
		// reads them.
		m_sCBID = sID;
		m_sCBSignature = sSignature;
		Trigger(CONDITION_CHARTBOOST_ID);
	}

	@Override public void Reset()
	{
		// The latch is reset with two conditions; this class triggers only CBID.
		String[] Conditions = {
				CONDITION_CHARTBOOST_ID, 
				"Activate"
				}; 


	    Reset(Conditions);
	}


	//_____________________________________________________________________________
	// Latch Implementation
	
	protected void Execute()
	{

	    m_Activity.runOnUiThread(
	    	new Runnable()
	        {
	            public void run()
	            {
	    	        try
	                {
	            		Log.i( "Seoul", "Starting Chartboost" );
	            		
			    		// Runs inside the posted Runnable, so the SDK is started on the UI thread
			    		// even if Execute is called from another thread.
			    		Chartboost.startWithAppId(m_Activity, m_sCBID, m_sCBSignature);
			
			    		// Replay the lifecycle events that happened before activation
			    		Chartboost.onCreate(m_Activity);	    	
			    		// The stage constants rise in call order, so each check passes for every
			    		// stage up to the recorded one; for example, an m_eLifecycle of 3 (pause)
			    		// replays onCreate, onStart, onResume and onPause in that order.
			    		if (m_eLifecycle >= eLifecycleStart)
			    		{
			        		Log.i( "Seoul", "Chartboost Delayed Start");
			        		
			    			Chartboost.onStart(m_Activity);		
			    		}
			    		if (m_eLifecycle >= eLifecycleResume)
			    		{
			        		Log.i( "Seoul", "Chartboost Delayed Resume");
			        		
			    			Chartboost.onResume(m_Activity);		
			    		}
			    		if (m_eLifecycle >= eLifecyclePause)
			    		{
			        		Log.i( "Seoul", "Chartboost Delayed Pause");
			        		
			    			Chartboost.onPause(m_Activity);		
			    		}
			    		if (m_eLifecycle >= eLifecycleStop)
			    		{
			        		Log.i( "Seoul", "Chartboost Delayed Stop");
			        		
			    			Chartboost.onStop(m_Activity);		
			    		}
			    		if (m_eLifecycle >= eLifecycleDestroy)
			    		{
			        		Log.i( "Seoul", "Chartboost Delayed Destroy");
			        		
			    			Chartboost.onDestroy(m_Activity);		
			    		}
	                }
	                catch(Exception e)
	                {
	        			// Suppress any errors
	        			Log.i("Seoul", e.getMessage());
	                }	        	
	            }	         
	        }
	    );

	}

	//_____________________________________________________________________________
	// Private data

	protected static final int eLifecycleCreate = 0;
	/**
	 * These values ascend in the order Android delivers lifecycle events, which the >= checks in
	 * Execute depend on.
	 */
	protected static final int eLifecycleStart = 1;
	protected static final int eLifecycleResume = 2;
	protected static final int eLifecyclePause = 3;
	protected static final int eLifecycleStop = 4;
	protected static final int eLifecycleDestroy = 5;
	/**
	 * Latest lifecycle stage seen; it starts at create, so activation before onStart replays only
	 * onCreate.
	 */
	protected int m_eLifecycle = eLifecycleCreate;
	
	protected Activity m_Activity;
	
	protected String m_sCBID;
	protected String m_sCBSignature;

	
	/**
	 * Name of the condition that ActivateChartboost triggers and Reset lists.
	 */
	protected static final String CONDITION_CHARTBOOST_ID = "CBID";

}
