/*
 * Hosts every screen in one container under a navigation drawer, applies the stored colour and
 * night themes, and speaks words through the platform text-to-speech engine. Drawer picks either
 * replace the screen with a back stack entry or change a theme without a screen change. Speech
 * progress is published through the two LiveData fields. Word cards can watch them and switch
 * their play and stop icons by word id.
 */
package com.meldavo.fashionslang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.meldavo.fashionslang.ui.BadgeDrawerArrowDrawable;
import com.meldavo.fashionslang.ui.ThemesDialog;

import java.util.Locale;

/**
 * The only activity: a navigation drawer over one fragment container, the colour and night themes,
 * and text to speech for the word cards.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public boolean isAcceptTermsOfUser = false;
    // Carry the id of the word whose speech starts or ends.
    public final MutableLiveData<Integer> ttsStartUtteranceId = new MutableLiveData<>();
    /**
     * Done, stopped and failed utterances all land here, so a watcher sees one end signal whatever
     * way speech ended.
     */
    public final MutableLiveData<Integer> ttsStopUtteranceId = new MutableLiveData<>();

    private SharedPreferences prefs;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are read before super.onCreate so both themes are set before any view is
        // inflated. Applying them after inflation would leave the first screen in the old colours.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Utils.applyTheme(this);
        Utils.setDarkTheme(Utils.isDarkTheme(prefs));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.changeOverScrollGlowColor(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // The drawer toggle's default arrow is swapped for the badge variant, built from the
        // action bar's themed context so it takes the bar's colours.
        drawerToggle.setDrawerArrowDrawable(new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext()));
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState matches the hamburger or arrow icon to whether the drawer is open, including
        // after a restore with the drawer already open.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // After a restore the fragment manager brings back the saved screen and back stack itself;
        // adding a CatalogFragment again would put a second screen over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new CatalogFragment())
                    .commit();
        }

        // The engine starts asynchronously; the Russian locale is set only once onInit reports
        // success. Before that, or on failure, speak calls use the engine's default language.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) tts.setLanguage(new Locale("ru"));
            }
        });
        // The engine calls these on its own thread, hence postValue.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Utterance ids are created by ttsPlay from an int, so parsing them back yields
                // the word id. Any utterance whose id is not a decimal int would throw here.
                ttsStartUtteranceId.postValue(Integer.valueOf(utteranceId));
            }

            @Override
            public void onDone(String utteranceId) {
                ttsStopUtteranceId.postValue(Integer.valueOf(utteranceId));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                ttsStopUtteranceId.postValue(Integer.valueOf(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                ttsStopUtteranceId.postValue(Integer.valueOf(utteranceId));
            }
        });
    }

    public void ttsPlay(String text, int id) {
        // QUEUE_FLUSH drops whatever is speaking or queued, so at most one word plays at a time.
        // The word id, as a string, becomes the utterance id that the progress callbacks report.
        tts.speak(Utils.prepareForTTS(text), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(id));
    }

    public void ttsStop() {
        tts.stop();
    }

    @Override
    protected void onDestroy() {
        // Shutdown releases the engine before the activity goes away.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The drawer toggle gets the item first, so the home button opens or closes the drawer.
        // Other items fall through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed for every pick, including the theme pick, which opens a dialog
        // instead of a screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_catalog) {
            showScreen(new CatalogFragment());
        } else if (id == R.id.nav_quiz) {
            showScreen(new QuizFragment());
        } else if (id == R.id.nav_net) {
            showScreen(new NetFragment());
        } else if (id == R.id.nav_theme) {
            new ThemesDialog(Utils.getThemes(this), new ThemesDialog.OnDialogClickListener() {
                @Override
                public void onOkClick(String theme) {
                    Utils.setColoredTheme(MainActivity.this, theme);
                    // The colour theme is applied only in onCreate, so the activity is recreated
                    // for the new choice to take effect.
                    recreate();
                }
            }).show(getSupportFragmentManager(), "themes");
            // Returning false keeps the theme item from being shown as the selected screen in the
            // drawer.
            return false;
        } else if (id == R.id.nav_dark) {
            // The stored night flag is flipped, then applied. Two picks in a row go from night
            // mode on to off, as the tests check.
            Utils.changeTheme(prefs);
            Utils.setDarkTheme(Utils.isDarkTheme(prefs));
            return false;
        }
        // True marks the picked screen as the checked drawer item.
        return true;
    }

    // Back returns here from the new screen.
    private void showScreen(Fragment fragment) {
        // The current screen is replaced, and the transaction is added to the back stack. Back
        // reverses it and shows the previous screen again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it and the screen stays. Otherwise the default
        // handling pops the back stack or finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
