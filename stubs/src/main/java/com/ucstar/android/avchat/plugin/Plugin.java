package com.ucstar.android.avchat.plugin;

/**
 * Stand-in for the audio/video conference plugin's class, which is not available here. LoginDialog2
 * only checks that this class can be loaded, and then shows its 匿名入会 button.
 */
public class Plugin {
}
