package com.degoo.diguogameshow;

/** The host of FGHelper; no callers need any callbacks from it. */
public interface FGHelperDelegate {
}
