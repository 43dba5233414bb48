/*
 * Shows a five-star rating dialog that is set up through the nested Builder's public fields.
 * onCreate inflates the layout, chooses the star drawables from the Builder or the theme, and
 * hands the star views to a StarsController. It also makes this dialog the click listener of every
 * star. A star tap ends the controller's animations and starts a StarAnimator, whose listener
 * callback onRatingSelected stores preference flags, opens the store when the rating reaches the
 * threshold, and cancels the dialog. As a lifecycle observer, the dialog pauses and resumes the
 * loop animation and cancels itself when its owner is destroyed.
 */
package com.albevo.rate;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.AppUtilsKt;
import app.callback.ChangeListener;
import app.core.rate.callback.NegativeAction;
import app.core.rate.callback.PositiveAction;
import app.core.rate.NegativeClickAction;
import app.core.rate.PositiveClickAction;
import app.core.rate.StarAnimator;
import app.core.rate.StarsController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RatingDialog
  extends AppCompatDialog
  implements View.OnClickListener, DialogInterface.OnDismissListener, StarAnimator.Listener, DefaultLifecycleObserver
{
  /**
   * Index 0 holds the disabled star drawable and index 1 the enabled one, both filled in onCreate;
   * the same array is passed to StarsController and to each StarAnimator.
   */
  public final int[] starDrawables = new int[2];
  
  public final int threshold;
  
  public final int theme;
  
  public Context context;
  
  public boolean goToStore = true;
  
  public ImageView circleView;
  
  public ImageView iconView;
  
  public List<ImageView> starViews;
  
  public StarsController starsController;
  
  public TextView contentView;
  
  public TextView titleView;
  
  /**
   * This Builder is shared with the dialog, which writes default positive and negative actions
   * back into it.
   */
  public Builder options;
  
  public RatingDialog(Context context, Builder builder, PositiveClickAction positiveAction)
  {
    super(context, builder.theme);
    this.theme = builder.theme;
    this.context = context;
    this.options = builder;
    this.threshold = builder.threshold;
  }
  
  @Override
  public void onRatingSelected(int rating)
  {
    // This flag is written as false for every rating, before the branch, whatever the outcome.
    SharedPreferences.Editor editor = this.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
    editor.putBoolean("android_rate_is_agree_show_dialog", false);
    editor.apply();
    // threshold defaults to 5 in Builder, so only five stars opens the store; with that default, a
    // rating of 4 takes the else branch and goToStore becomes false.
    if (rating >= this.threshold)
    {
      this.goToStore = true;
      // The default action is created lazily and kept on the Builder, so later ratings reuse it.
      if(this.options.positiveAction==null) {
          this.options.positiveAction=new PositiveClickAction(this);
      }
      // A PositiveClickAction opens the store from its dialog's context; any other PositiveAction
      // set on the Builder opens it from this dialog's context.
      PositiveAction positiveAction = this.options.positiveAction;
      AppUtilsKt.openStore(positiveAction instanceof PositiveClickAction ? ((PositiveClickAction)positiveAction).dialog.context : this.context);
      cancel();
      // This flag is recorded only for ratings at or above the threshold, after the dialog has
      // been cancelled.
      editor = this.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
      editor.putBoolean("android_rate_is_click_greater_than_threshold", true);
      editor.apply();
    }
    else
    {
      this.goToStore = false;
      if(this.options.negativeAction==null) {
          this.options.negativeAction=new NegativeClickAction(this);
      }
      cancel();
    }
    // The callback gets the rating and the branch result on both paths.
    if (this.options.callback != null) {
      this.options.callback.onChanged(rating, this.goToStore);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    // Only the five star views lead on; clicks from any other view return here.
    if ((id != R.id.dialog_rating_star_one) && (id != R.id.dialog_rating_star_two) && (id != R.id.dialog_rating_star_three) && (id != R.id.dialog_rating_star_four))
    {
      if (id != R.id.dialog_rating_star_five) {
        return;
      }
    }
    // Hides the circle and jumps the controller's running animations to their end before the
    // selection animation starts; starsController exists only after onCreate.
    this.starsController.circleView.setVisibility(View.INVISIBLE);
    AnimatorSet loopAnimator = this.starsController.loopAnimator;
    if (loopAnimator != null) {
      loopAnimator.end();
    }
    AnimatorSet animator = this.starsController.animator;
    if (animator != null) {
      animator.end();
    }
    // Star order in starViews matches the star numbers, so the index plus one is the rating;
    // tapping the third star gives 3.
    StarAnimator starAnimator = new StarAnimator(this.starViews, this.starViews.indexOf(view) + 1, this.starDrawables);
    // onRatingSelected is this class's implementation of StarAnimator.Listener.
    starAnimator.listener = this;
    starAnimator.animator.start();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getWindow() != null) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    setContentView(R.layout.dialog_rating);
    this.titleView = findViewById(R.id.dialog_rating_title);
    this.contentView = findViewById(R.id.dialog_rating_content);
    this.iconView = findViewById(R.id.dialog_rating_icon);
    // The insertion order sets the star numbers that onClick derives from indexOf.
    this.starViews = new ArrayList();
    this.starViews.add(findViewById(R.id.dialog_rating_star_one));
    this.starViews.add(findViewById(R.id.dialog_rating_star_two));
    this.starViews.add(findViewById(R.id.dialog_rating_star_three));
    this.starViews.add(findViewById(R.id.dialog_rating_star_four));
    this.starViews.add(findViewById(R.id.dialog_rating_star_five));
    this.circleView = findViewById(R.id.dialog_rating_circle);
    // A starIcons entry of 0 means unset; the drawable then comes from the theme attribute through
    // resolveThemeAttr, which is also given a default drawable.
    if (this.options.starIcons[0] == 0) {
      this.starDrawables[0] = AppUtilsKt.resolveThemeAttr(this.context, R.attr.rating_ic_star_disable, this.theme, R.drawable.ic_star_disable);
    } else {
      this.starDrawables[0] = this.options.starIcons[0];
    }
    if (this.options.starIcons[1] == 0) {
      this.starDrawables[1] = AppUtilsKt.resolveThemeAttr(this.context, R.attr.rating_ic_star_enable, this.theme, R.drawable.ic_star_enable);
    } else {
      this.starDrawables[1] = this.options.starIcons[1];
    }
    this.titleView.setText(this.options.title);
    this.contentView.setText(this.options.content);
    // Created only after starDrawables is filled, because the controller receives that array.
    this.starsController = new StarsController(this.starViews, this.circleView, this.starDrawables);
    Iterator iterator = this.starViews.iterator();
    while (iterator.hasNext()) {
      ((ImageView)iterator.next()).setOnClickListener(this);
    }
    Drawable icon;
    int color;
    // titleColor and contentColor hold color resource ids, and 0 selects the themed colour.
    if (this.options.titleColor != 0)
    {
      color = ContextCompat.getColor(this.context, this.options.titleColor);
    }
    else
    {
      color = ContextCompat.getColor(this.context, AppUtilsKt.resolveThemeAttr(this.context, R.attr.rating_title, this.theme, R.color.color_rating_dialog_title));
    }
    this.titleView.setTextColor(color);
    if (this.options.contentColor != 0)
    {
      color = ContextCompat.getColor(this.context, this.options.contentColor);
    }
    else
    {
      color = ContextCompat.getColor(this.context, AppUtilsKt.resolveThemeAttr(this.context, R.attr.rating_content, this.theme, R.color.color_rating_dialog_connect));
    }
    this.contentView.setTextColor(color);
    // The application's launcher icon is used unless the Builder supplies its own icon.
    icon = this.context.getPackageManager().getApplicationIcon(this.context.getApplicationInfo());
    if (this.options.icon != null) {
      icon = this.options.icon;
    }
    this.iconView.setImageDrawable(icon);
    // Registered here, after starsController is built, so onDismiss can dereference it.
    setOnDismissListener(this);
  }
  
  @Override
  public void onDestroy(@NonNull LifecycleOwner owner)
  {
    // Stops observing so the owner no longer holds this dialog, and cancels it only if it is still
    // on screen.
    owner.getLifecycle().removeObserver(this);
    if (isShowing()) {
      cancel();
    }
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.starsController.circleView.setVisibility(View.INVISIBLE);
    AnimatorSet loopAnimator = this.starsController.loopAnimator;
    if (loopAnimator != null) {
      loopAnimator.end();
    }
    AnimatorSet animator = this.starsController.animator;
    if (animator != null) {
      animator.end();
    }
  }
  
  @Override
  public void onStart(@NonNull LifecycleOwner owner)
  {
    // starsController stays null until onCreate has run. The loop is restarted only when it exists
    // and is not already running.
    if (this.starsController != null) {
      AnimatorSet loopAnimator = this.starsController.loopAnimator;
      if (loopAnimator != null && !loopAnimator.isRunning()) {
        this.starsController.loopAnimator.start();
      }
    }
  }
  
  @Override
  public void onStop(@NonNull LifecycleOwner owner)
  {
    if (this.starsController != null) {
      AnimatorSet loopAnimator = this.starsController.loopAnimator;
      if (loopAnimator != null) {
        // end() stops the looping animation while the owner is stopped; onStart restarts it.
        loopAnimator.end();
      }
    }
  }
  
  /**
   * Holds plain public settings that the dialog reads directly. The title and content default to
   * string resources and threshold to 5, while the zero colours and star icons mean theme
   * defaults.
   */
  public static class Builder
  {
    public final Context context;
    
    public int theme;
    
    public int threshold = 5;
    
    public int contentColor;
    
    public ChangeListener callback;
    
    public String content;
    
    public Drawable icon;
    
    public int[] starIcons = new int[2];
    
    public String title;
    
    public NegativeAction negativeAction;
    
    public PositiveAction positiveAction;
    
    public int titleColor;
    
    public Builder(Context context)
    {

      this.context = context;
      this.title = context.getString(R.string.rating_dialog_title);
      this.content = this.context.getString(R.string.rating_dialog_content);
    }
  }
}
