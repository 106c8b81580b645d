// Stand-in for the support library's base activity, which the theme screen extends: hands on to the platform's Activity.
package p.a.k;

import android.app.Activity;

public class d extends Activity {
}
