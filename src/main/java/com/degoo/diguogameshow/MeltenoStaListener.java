package com.degoo.diguogameshow;

/** The host of MeltenoSta; no callers need any callbacks from it. */
public interface MeltenoStaListener {
}
