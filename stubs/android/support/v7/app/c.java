/*
 * Stand-in for the support library's AppCompatActivity under the obfuscated name the code uses
 * (c): a FragmentActivity stand-in (i), which is the real AppCompatActivity.
 */
package android.support.v7.app;

import android.support.v4.app.i;

public class c extends i {
}
