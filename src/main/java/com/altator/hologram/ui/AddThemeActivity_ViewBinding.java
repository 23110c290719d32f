/*
 * Looks up each view an AddThemeActivity needs inside a source view, checks its class and stores
 * it in the matching field of the activity. It also wires a debounced click on the special effects
 * unlock text to the activity's onUnlockTextClick. The constructor does all of the binding at
 * once. unbind() reverses it by nulling every field, removing the click listener and dropping the
 * activity. Each instance is meant to be constructed once and unbound once, because a second
 * unbind() throws.
 */
package com.altator.hologram.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altator.hologram.R;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;

/**
 * Binds the views of an AddThemeActivity to its fields and holds that activity until unbind() releases
 * it.
 */
public class AddThemeActivity_ViewBinding<T extends AddThemeActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared only by unbind(), which treats null here as proof that it
   * already ran.
   */
  protected T target;

  /**
   * Kept so that unbind() can detach the click listener from the same view the constructor attached it
   * to.
   */
  private View specialFxUnlockView;

  /**
   * Every id is looked up under source, so that layout must contain all of them. ButterKnife's
   * Utils throws if an id is absent or its view is not of the requested class, and the quoted
   * description names the field in that error.
   */
  public AddThemeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarTexLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_text_logo, "field 'toolbarTexLogo'", ImageView.class);
    target.toolbarTokenIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_token_icon, "field 'toolbarTokenIcon'", ImageView.class);
    target.toolbarTokenCount = Utils.findRequiredViewAsType(source, R.id.toolbar_token_count, "field 'toolbarTokenCount'", MyCustomBoldTextView.class);
    target.addLayerButton = Utils.findRequiredViewAsType(source, R.id.addThemeButton, "field 'addLayerButton'", ImageButton.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveLayout, "field 'saveButton'", LinearLayout.class);
    target.previewButton = Utils.findRequiredViewAsType(source, R.id.previewLayout, "field 'previewButton'", LinearLayout.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submitLayout, "field 'submitButton'", LinearLayout.class);
    // Bound as CustomPreviewView, the layered preview view defined in this package.
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.feedImageView, "field 'previewImage'", CustomPreviewView.class);
    target.addLayerText = Utils.findRequiredViewAsType(source, R.id.add_layer_text, "field 'addLayerText'", MyCustomTextView.class);
    target.editThemeNameText = Utils.findRequiredViewAsType(source, R.id.theme_name, "field 'editThemeNameText'", AppCompatEditText.class);
    target.editThemeAuthorText = Utils.findRequiredViewAsType(source, R.id.theme_author, "field 'editThemeAuthorText'", AppCompatEditText.class);
    target.specialFxTitle = Utils.findRequiredViewAsType(source, R.id.special_fx_title, "field 'specialFxTitle'", MyCustomTextView.class);
    // This view serves two bindings, a field and a click handler, so it is fetched once as a plain
    // View and the description names both.
    View view = Utils.findRequiredView(source, R.id.special_fx_unlock, "field 'specialFxUnlockText' and method 'onUnlockTextClick'");
    // castView applies the same class check as findRequiredViewAsType to the view already found
    // above.
    target.specialFxUnlockText = Utils.castView(view, R.id.special_fx_unlock, "field 'specialFxUnlockText'", MyCustomTextView.class);
    specialFxUnlockView = view;
    // The listener captures the constructor's target parameter, not this.target, so it keeps
    // reaching the activity until unbind() removes it.
    view.setOnClickListener(
            new DebouncingOnClickListener() {
              // DebouncingOnClickListener drops a click that arrives in the same frame as the
              // previous one, so a quick double tap calls onUnlockTextClick once.
              @Override
              public void doClick(View v) {
                target.onUnlockTextClick();
              }
            });
    target.editTagsText = Utils.findRequiredViewAsType(source, R.id.theme_tags, "field 'editTagsText'", AppCompatEditText.class);
    target.submitText = Utils.findRequiredViewAsType(source, R.id.submitText, "field 'submitText'", MyCustomTextView.class);
    target.saveText = Utils.findRequiredViewAsType(source, R.id.saveText, "field 'saveText'", MyCustomTextView.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'parentLayout'", CoordinatorLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.action_search, "field 'searchView'", SearchView.class);
    target.filterIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_filter_icon, "field 'filterIcon'", ImageView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailView'", MLRoundedImageView.class);
    target.layer1ModeSpinner = Utils.findRequiredViewAsType(source, R.id.layer1Mode, "field 'layer1ModeSpinner'", AppCompatSpinner.class);
    target.layer2ModeSpinner = Utils.findRequiredViewAsType(source, R.id.layer2Mode, "field 'layer2ModeSpinner'", AppCompatSpinner.class);
    target.specialFxSpinner = Utils.findRequiredViewAsType(source, R.id.spefcialFx, "field 'specialFxSpinner'", AppCompatSpinner.class);
    target.categoriesSpinner = Utils.findRequiredViewAsType(source, R.id.categoriesSpinner, "field 'categoriesSpinner'", AppCompatSpinner.class);
  }

  @Override
  public void unbind() {
    // Read into a local so that the null check and the clearing below use the same reference.
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Nulling the fields lets the views be collected while the activity lives on, and any later
    // use of them fails with a NullPointerException instead of touching a dead layout.
    target.toolbar = null;
    target.toolbarTitle = null;
    target.toolbarTexLogo = null;
    target.toolbarTokenIcon = null;
    target.toolbarTokenCount = null;
    target.addLayerButton = null;
    target.saveButton = null;
    target.previewButton = null;
    target.submitButton = null;
    target.previewImage = null;
    target.addLayerText = null;
    target.editThemeNameText = null;
    target.editThemeAuthorText = null;
    target.specialFxTitle = null;
    target.specialFxUnlockText = null;
    target.editTagsText = null;
    target.submitText = null;
    target.saveText = null;
    target.parentLayout = null;
    target.searchView = null;
    target.filterIcon = null;
    target.thumbnailView = null;
    target.layer1ModeSpinner = null;
    target.layer2ModeSpinner = null;
    target.specialFxSpinner = null;
    target.categoriesSpinner = null;

    // specialFxUnlockView cannot be null here, because the constructor either sets it or throws
    // before the object exists; the listener must be removed before the reference is dropped.
    specialFxUnlockView.setOnClickListener(null);
    specialFxUnlockView = null;

    // Cleared last, so a repeated unbind() stops at the check above.
    this.target = null;
  }
}
