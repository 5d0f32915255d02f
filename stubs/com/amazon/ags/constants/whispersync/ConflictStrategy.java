/*
 * Stand-in for Amazon GameCircle's Whispersync conflict strategies.
 */
package com.amazon.ags.constants.whispersync;

public enum ConflictStrategy { AUTO_RESOLVE_TO_CLOUD }
