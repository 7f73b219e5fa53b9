// Build skeleton: to be written.
package com.evnonex.pipcollage.util;

import android.app.Activity;

public class MyImagePickerActivity extends Activity {
}
