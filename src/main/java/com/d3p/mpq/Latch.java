package com.d3p.mpq;

import java.util.Arrays;
import java.util.HashSet;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

/**
 * Holds a set of named conditions. Trigger marks one as met; when all are met the latch closes and
 * Execute runs, once. Reset arms it again with the subclass's conditions.
 */
public abstract class Latch
{
	public static enum EState
	{
		kLatchOpen,
		kLatchClosed,
	};

	//_____________________________________________________________________________
	// Construction

	public Latch()
	{
		Reset();
	}

	//_____________________________________________________________________________
	// Public methods

	public synchronized EState GetStatus()
	{
		return m_eState;
	}

	public void Trigger(
		String sCondition
		)
	{
		synchronized (this)
		{
			// An unknown or already met condition, or a closed latch, changes nothing.
			if (EState.kLatchClosed == m_eState || !m_Conditions.remove(sCondition) || !m_Conditions.isEmpty())
			{
				return;
			}
			m_eState = EState.kLatchClosed;
		}

		Execute();
	}

	public synchronized void Reset(
		String[] aConditions
		)
	{
		m_Conditions = new HashSet<String>(Arrays.asList(aConditions));
		m_eState = EState.kLatchOpen;
	}

	public abstract void Reset();

	//_____________________________________________________________________________
	// Latch Implementation

	protected abstract void Execute();

	//_____________________________________________________________________________
	// Private data

	private HashSet<String> m_Conditions = new HashSet<String>();
	private EState m_eState = EState.kLatchOpen;
}
