/*
 * Stand-in for the support library's FragmentActivity under the obfuscated name the code uses (i).
 * It is the real AppCompatActivity (hence a FragmentActivity); f() hands out its fragment manager.
 */
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;

public class i extends AppCompatActivity {
    /** getSupportFragmentManager. */
    public m f() {
        return new m(getSupportFragmentManager());
    }
}
