// Build skeleton: to be written.
package com.evnonex.pipcollage;

import android.app.Activity;

public class SelectImagesActivity extends Activity {
}
