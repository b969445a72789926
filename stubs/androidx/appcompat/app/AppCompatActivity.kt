// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat): a plain android.app.Activity.
package androidx.appcompat.app

import android.app.Activity

/**
 * No getSupportActionBar or getSupportFragmentManager here, unlike appcompat.
 */
open class AppCompatActivity : Activity()
