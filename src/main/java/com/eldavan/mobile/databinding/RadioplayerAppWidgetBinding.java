/*
 * Binds the radioplayer_app_widget layout: it inflates the layout or takes an already inflated
 * root, looks up each required child by id, and keeps each one in a final field. bind throws a
 * NullPointerException naming the first id it cannot find. The root must be a FrameLayout, and it
 * is stored both as the binding's root and as globalBack.
 */
package com.eldavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldavan.mobile.R;

public final class RadioplayerAppWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView currentlyPlayingBack;

  @NonNull
  public final ImageView currentlyPlayingLogoImage;

  @NonNull
  public final TextView currentlyPlayingRadioDescription;

  @NonNull
  public final TextView currentlyPlayingRadioTitle;

  @NonNull
  public final ImageView favourite1;

  @NonNull
  public final ImageView favourite2;

  @NonNull
  public final ImageView favourite3;

  @NonNull
  public final ImageView favourite4;

  /**
   * This is not looked up by id; it is the root view cast to FrameLayout.
   */
  @NonNull
  public final FrameLayout globalBack;

  @NonNull
  public final ImageView gridFavourites;

  @NonNull
  public final ImageView gridFavourites0;

  @NonNull
  public final GridLayout innerBack;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private RadioplayerAppWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView currentlyPlayingBack, @NonNull ImageView currentlyPlayingLogoImage,
      @NonNull TextView currentlyPlayingRadioDescription,
      @NonNull TextView currentlyPlayingRadioTitle, @NonNull ImageView favourite1,
      @NonNull ImageView favourite2, @NonNull ImageView favourite3, @NonNull ImageView favourite4,
      @NonNull FrameLayout globalBack, @NonNull ImageView gridFavourites,
      @NonNull ImageView gridFavourites0, @NonNull GridLayout innerBack) {
    this.rootView = rootView;
    this.currentlyPlayingBack = currentlyPlayingBack;
    this.currentlyPlayingLogoImage = currentlyPlayingLogoImage;
    this.currentlyPlayingRadioDescription = currentlyPlayingRadioDescription;
    this.currentlyPlayingRadioTitle = currentlyPlayingRadioTitle;
    this.favourite1 = favourite1;
    this.favourite2 = favourite2;
    this.favourite3 = favourite3;
    this.favourite4 = favourite4;
    this.globalBack = globalBack;
    this.gridFavourites = gridFavourites;
    this.gridFavourites0 = gridFavourites0;
    this.innerBack = innerBack;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioplayerAppWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params in the root of the layout XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioplayerAppWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root rather than the parent, which
    // bind needs. parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.radioplayer_app_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioplayerAppWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup leaves the labeled block with id still holding the id that was not found.
    missingId: {
      id = R.id.currently_playing_back;
      // findChildViewById searches the descendants of rootView, not only its direct children.
      ImageView currentlyPlayingBack = ViewBindings.findChildViewById(rootView, id);
      if (currentlyPlayingBack == null) {
        break missingId;
      }

      id = R.id.currently_playing_logo_image;
      ImageView currentlyPlayingLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (currentlyPlayingLogoImage == null) {
        break missingId;
      }

      id = R.id.currently_playing_radio_description;
      TextView currentlyPlayingRadioDescription = ViewBindings.findChildViewById(rootView, id);
      if (currentlyPlayingRadioDescription == null) {
        break missingId;
      }

      id = R.id.currently_playing_radio_title;
      TextView currentlyPlayingRadioTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentlyPlayingRadioTitle == null) {
        break missingId;
      }

      id = R.id.favourite_1;
      ImageView favourite1 = ViewBindings.findChildViewById(rootView, id);
      if (favourite1 == null) {
        break missingId;
      }

      id = R.id.favourite_2;
      ImageView favourite2 = ViewBindings.findChildViewById(rootView, id);
      if (favourite2 == null) {
        break missingId;
      }

      id = R.id.favourite_3;
      ImageView favourite3 = ViewBindings.findChildViewById(rootView, id);
      if (favourite3 == null) {
        break missingId;
      }

      id = R.id.favourite_4;
      ImageView favourite4 = ViewBindings.findChildViewById(rootView, id);
      if (favourite4 == null) {
        break missingId;
      }

      // This throws ClassCastException if the inflated root is not a FrameLayout.
      FrameLayout globalBack = (FrameLayout) rootView;

      id = R.id.grid_favourites;
      ImageView gridFavourites = ViewBindings.findChildViewById(rootView, id);
      if (gridFavourites == null) {
        break missingId;
      }

      id = R.id.grid_favourites_0;
      ImageView gridFavourites0 = ViewBindings.findChildViewById(rootView, id);
      if (gridFavourites0 == null) {
        break missingId;
      }

      id = R.id.inner_back;
      // The id must belong to a GridLayout, since the result is typed as one.
      GridLayout innerBack = ViewBindings.findChildViewById(rootView, id);
      if (innerBack == null) {
        break missingId;
      }

      // The root is passed twice: once as the binding root and once as globalBack.
      return new RadioplayerAppWidgetBinding((FrameLayout) rootView, currentlyPlayingBack,
          currentlyPlayingLogoImage, currentlyPlayingRadioDescription, currentlyPlayingRadioTitle,
          favourite1, favourite2, favourite3, favourite4, globalBack, gridFavourites,
          gridFavourites0, innerBack);
    }
    // id still holds the last id tried, which is the missing one. getResourceName gives the full
    // form, e.g. "com.eldavan.mobile:id/favourite_1".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partially bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
