package com.garbevel.mykingdomfortheprincess3.free;

import com.garbevel.GarbevelMainActivity;

/**
 * Launcher activity; all behaviour comes from GarbevelMainActivity.
 */
public class Main extends GarbevelMainActivity
{
	
}
