package com.alvalio.hookup.dating.trans.Entity;

/**
 * The user a TrackItem refers to. No caller reads any field of it.
 */
public class UserInfo {
}
