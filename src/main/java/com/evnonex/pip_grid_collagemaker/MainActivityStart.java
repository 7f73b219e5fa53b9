// Build skeleton: to be written.
package com.evnonex.pip_grid_collagemaker;

import android.app.Activity;

public class MainActivityStart extends Activity {
}
