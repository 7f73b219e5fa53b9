// Build skeleton: to be written.
package com.photo.sharekit;

import android.app.Activity;

public class Photoshare extends Activity {
}
