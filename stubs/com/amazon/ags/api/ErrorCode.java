/*
 * Stand-in for Amazon GameCircle's error codes.
 */
package com.amazon.ags.api;

public enum ErrorCode { }
