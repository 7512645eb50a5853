// Stand-in for androidx.fragment.app.FragmentActivity: a plain Activity (the served AAR's code
// needs R classes from the Android Gradle resource merge, which this build cannot make).
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
