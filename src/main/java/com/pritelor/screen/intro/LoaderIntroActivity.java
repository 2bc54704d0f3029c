package com.pritelor.screen.intro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.model.Intro;

import app.intro.IntroFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * The start-up intro that the Loader opens for a result: 342 when the intro ends (IntroFragment
 * sets it), 300 when the user leaves it with back, which closes the Loader.
 */
public class LoaderIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_loader_intro);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceIds.intro_container, IntroFragment.newInstance(Intro.IntroPage.STARTUP))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(300);
        super.onBackPressed();
    }
}
