package com.galnelia.streetpersoncheck.activity;

import android.view.View;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsButtonsCountAndTip() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("人证核验", ((TextView) activity.findViewById(R.id.rzhyBtn)).getText().toString());
        assertEquals("设置", ((TextView) activity.findViewById(R.id.szBtn)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.countView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topTip).getVisibility());
    }
}
