package com.dormevo.api;

/**
 * Character stats passed on from the setCharacter methods of DormeVo to the active
 * session.
 */
public interface CharacterProfile {

	public void setLevel(long lvl);

	public void setHealth(long health);

	public void setXP(long xp);

}
