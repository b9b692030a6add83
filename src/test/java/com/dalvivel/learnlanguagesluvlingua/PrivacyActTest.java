/*
 * Robolectric tests that open the app the way the launcher does and check the screen it shows.
 * They verify that the screen is PrivacyAct, fullscreen with no title bar, and holds the policy
 * and terms text. They also check that the back icon and top buffer are square at a tenth of the
 * screen width and are resized after rotation, and that both the icon and the back key close it
 * with a slide transition. Every test gets a fresh activity from launch().
 */
package com.dalvivel.learnlanguagesluvlingua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.silvermoonapps.luvlingualearnitalian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActTest
{
  /** Starts the app as the launcher does: the package manager's launch intent for this package. */
  private static ActivityController<? extends Activity> launch() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class is loaded from the intent's component, so the tests check whatever activity the
    // manifest makes the launcher entry.
    Class<? extends Activity> start =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, resume and visible, so views are laid out
    // and have real sizes when assertSquare reads them.
    return Robolectric.buildActivity(start, intent).setup();
  }

  @Test
  public void launchIntentOpensPolicyFullScreenWithoutTitle() throws Exception
  {
    Activity activity = launch().get();
    assertTrue(activity instanceof PrivacyAct);
    Window window = activity.getWindow();
    assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
    assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    String text = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    assertTrue(text.startsWith("PRIVACY POLICY\n\n"));
    assertTrue(text.contains("\n\nTERMS OF USE\n\n"));
    assertTrue(text.endsWith("Copyright © 2013 Contoso Holdings. All Rights Reserved.\n"));
  }

  /**
   * Checks both the requested layout params and the measured size, so a size set but overridden
   * during layout still fails.
   */
  private static void assertSquare(Activity activity, int id, int side)
  {
    View view = activity.findViewById(id);
    assertEquals(side, view.getLayoutParams().width);
    assertEquals(side, view.getLayoutParams().height);
    assertEquals(side, view.getWidth());
    assertEquals(side, view.getHeight());
  }

  /**
   * At mdpi one dp is one pixel, so a width of 1079 gives a tenth of 107.9, which is expected to
   * truncate to 107.
   */
  @Test
  @Config(qualifiers = "w1079dp-h1700dp-port-mdpi")
  public void backIconAndTopBufferAreATenthOfTheWidthAndFollowRotation() throws Exception
  {
    ActivityController<? extends Activity> controller = launch();
    assertSquare(controller.get(), R.id.iGoBack, 107);
    assertSquare(controller.get(), R.id.tTopBuffer, 107);

    Activity before = controller.get();
    // In landscape the width becomes 1700, so the expected side is 170.
    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    // visible() attaches and lays out the recreated activity, and assertNotSame confirms a new
    // instance was built rather than the old one resized.
    controller.visible();
    assertNotSame(before, controller.get());
    assertSquare(controller.get(), R.id.iGoBack, 170);
    assertSquare(controller.get(), R.id.tTopBuffer, 170);
  }

  private static void assertFinishedWithSlideBack(Activity activity)
  {
    ShadowActivity shadow = shadowOf(activity);
    assertTrue(activity.isFinishing());
    assertEquals(R.anim.slidein_left, shadow.getPendingTransitionEnterAnimationResourceId());
    assertEquals(R.anim.slideout_right, shadow.getPendingTransitionExitAnimationResourceId());
  }

  @Test
  public void backIconAndBackButtonFinishWithSlideTransition() throws Exception
  {
    Activity tapped = launch().get();
    tapped.findViewById(R.id.iGoBack).performClick();
    assertFinishedWithSlideBack(tapped);

    Activity pressed = launch().get();
    // A full down and up pair is sent, matching a real press of the back key.
    pressed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    pressed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFinishedWithSlideBack(pressed);
  }
}
