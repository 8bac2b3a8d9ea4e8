/*
 * An Activity that adds nothing to the platform's Activity.
 */
package com.alvoza.alvoza;

import android.app.Activity;

public class SignupActivity extends Activity {
}
