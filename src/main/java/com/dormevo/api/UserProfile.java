package com.dormevo.api;

import java.util.Set;

/**
 * The player's tags.
 */
public interface UserProfile {

	/** @return a copy of the tags */
	Set<String> getTags();

	void addTag(String tag);

	void removeTag(String tag);
}
