// Stand-in for Google Play services' open-source licences screen (not served here): a plain
// screen listing the libraries MiParte uses and their licences.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {

    static final String LICENCES = "AndroidX, Material Components, Glide, Parse Android SDK, Bolts, OkHttp,"
            + " Butter Knife, Timber, Gson, Kotson, Material Dialogs, MaterialProgressBar,"
            + " android-signaturepad: each under its own open-source licence (Apache 2.0, BSD or MIT).";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // The text is fixed here, while the library's screen lists one entry per library from
        // licence data generated at build time.
        text.setText(LICENCES);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
