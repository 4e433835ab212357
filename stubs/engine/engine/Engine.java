package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine (C++, not rebuilt here): the calls it receives through the
 * classes' native methods, in order. With -Dengine.print=true each is printed as it happens.
 */
public class Engine {
	private static final List<String> s_Calls = new ArrayList<String>();

	public static synchronized void Record(String sName, Object... aArguments) {
		String sCall = sName + Arrays.deepToString(aArguments).replaceFirst("^\\[(.*)\\]$", "($1)");
		s_Calls.add(sCall);
		if (Boolean.getBoolean("engine.print")) {
			System.out.println("engine: " + sCall);
		}
	}

	/** The calls received so far, in order. */
	public static synchronized List<String> Calls() {
		return new ArrayList<String>(s_Calls);
	}

	public static synchronized void Clear() {
		s_Calls.clear();
	}
}
