package com.dormevo.api;

import java.io.Serializable;

/**
 * What a player is granted when a purchase's own grant is not known.
 */
public class Grant implements Serializable {
}
