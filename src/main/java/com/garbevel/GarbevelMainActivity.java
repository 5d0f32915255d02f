package com.garbevel;

import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * The game's main activity: the Marmalade loader activity that starts the native game.
 */
public class GarbevelMainActivity extends LoaderActivity
{
}
