package com.alvalio.hookup.dating.trans.Entity;

import java.io.Serializable;

/**
 * The user a MatchItem refers to; Serializable like MatchItem. No caller reads any field of it.
 */
public class UserMatch implements Serializable {
}
