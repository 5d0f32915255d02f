/*
 * Stand-in for Amazon GameCircle's feature names.
 */
package com.amazon.ags.api;

public enum AmazonGamesFeature { Achievements, Leaderboards, Whispersync }
