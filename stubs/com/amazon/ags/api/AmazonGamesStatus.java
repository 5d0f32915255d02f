/*
 * Stand-in for Amazon GameCircle's reasons for a service that is not ready.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus { CANNOT_BIND, CANNOT_AUTHORIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED }
