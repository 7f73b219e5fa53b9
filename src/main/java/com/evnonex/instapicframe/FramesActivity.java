// Build skeleton: to be written.
package com.evnonex.instapicframe;

import android.app.Activity;

public class FramesActivity extends Activity {
}
