/*
 * Stand-in for the cocos2d-x engine's activity, which Startup extends. The real engine (its GL
 * view, renderer and native game loop) is outside code and is not rebuilt here: this is a plain
 * Android activity and nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
