/*
 * Shows a four-page intro made of layout-backed slides with the skip button hidden, and moves on
 * to the main screen when the user finishes.
 */
package com.selrano.paizhuli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selrano.paizhuli.R;
import com.selrano.paizhuli.fragment.SampleSlide;
import com.github.paolorotolo.appintro.AppIntro2;

public class GuideActivity extends AppIntro2 {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addSlide(SampleSlide.newInstance(R.layout.guide_page1_layout));
    addSlide(SampleSlide.newInstance(R.layout.guide_page2_layout));
    addSlide(SampleSlide.newInstance(R.layout.guide_page3_layout));
    addSlide(SampleSlide.newInstance(R.layout.guide_page4_layout));

    setIndicatorColor(Color.parseColor("#00aaff"), Color.parseColor("#bbbbbb"));
    showSkipButton(false);
  }

  @Override
  public void onDonePressed(Fragment currentFragment) {
    super.onDonePressed(currentFragment);
    openMain();
  }

  @Override
  public void onSkipPressed(Fragment currentFragment) {
    super.onSkipPressed(currentFragment);
    openMain();
  }

  public void getStarted(View v) {
    openMain();
  }

  /**
   * Calling finish after starting MainActivity removes the guide from the back stack, so Back from
   * the main screen does not return here.
   */
  void openMain() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
