// Stand-in for the Panda3D engine's activity, which the patcher hands over to when the update is
// done. The engine is not part of this project; this activity only lets the hand-over run.
package org.panda3d.android;

import android.app.Activity;

public class PandaActivity extends Activity {
}
