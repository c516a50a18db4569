/*
 * Extends Glide's RequestBuilder so that every option setter and every chained builder call
 * returns a GlideRequest, which keeps the type through a chain such as
 * load(url).placeholder(id).centerCrop(). Each option setter takes the object getMutableOptions
 * returns. If it is already a GlideOptions, the setter calls the method of the same name on it.
 * Otherwise it first copies requestOptions into a new GlideOptions through apply and then calls
 * the method. Either way the result goes back into requestOptions and the setter returns this same
 * builder. The overrides of apply, transition, listener, error, thumbnail, load and clone return
 * the superclass result cast to GlideRequest.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestBuilder} whose option methods apply {@link GlideOptions}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copies the other builder's state while switching the result type; getDownloadOnlyRequest uses
   * this to turn the current request into one that yields a File.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass,
      @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Starting point for a fresh request bound to a Glide instance, a request manager and a context;
   * transcodeClass fixes what the request finally delivers, such as Drawable or Bitmap.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Builds a separate File request from this builder and applies DOWNLOAD_ONLY_OPTIONS, a
    // constant inherited from RequestBuilder, to it; this builder's own options are left unchanged
    // by that step.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Scales the load relative to the target size; 0.5 on a 200 by 100 view requests 100 by 50.
   * Setters change this builder in place, so use clone() before configuring one base request two
   * ways.
   */
  @CheckResult
  public GlideRequest<TranscodeType> sizeMultiplier( float multiplier) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).sizeMultiplier(multiplier);
    } else {
      // Example: if earlier calls set only a disk cache strategy on plain RequestOptions, apply
      // copies it into the new GlideOptions, so after sizeMultiplier(0.5) both settings are
      // present.
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).sizeMultiplier(multiplier);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool( boolean flag) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(flag);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).useUnlimitedSourceGeneratorsPool(flag);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> useAnimationPool( boolean flag) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).useAnimationPool(flag);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).useAnimationPool(flag);
    }
    return this;
  }

  /**
   * With true, nothing is fetched from the source when the caches miss; the load fails instead and
   * the error handling below applies.
   */
  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache( boolean flag) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).onlyRetrieveFromCache(flag);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).onlyRetrieveFromCache(flag);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy( @NonNull DiskCacheStrategy strategy) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).diskCacheStrategy(strategy);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).diskCacheStrategy(strategy);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority( @NonNull Priority priority) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).priority(priority);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).priority(priority);
    }
    return this;
  }

  /**
   * Placeholder, fallback and error each come in two overloads, a Drawable or a drawable resource
   * id; the placeholder shows while the load is in progress.
   */
  @CheckResult
  public GlideRequest<TranscodeType> placeholder( @Nullable Drawable drawable) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).placeholder(drawable);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).placeholder(drawable);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> placeholder( @DrawableRes int resourceId) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).placeholder(resourceId);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).placeholder(resourceId);
    }
    return this;
  }

  /**
   * Shown when the model passed to load is null, as distinct from error, which covers a load that
   * was attempted and failed.
   */
  @CheckResult
  public GlideRequest<TranscodeType> fallback( @Nullable Drawable drawable) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).fallback(drawable);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).fallback(drawable);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> fallback( @DrawableRes int resourceId) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).fallback(resourceId);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).fallback(resourceId);
    }
    return this;
  }

  /**
   * This overload only sets an error drawable; the error overload that takes a RequestBuilder,
   * further down, starts a whole second request on failure.
   */
  @CheckResult
  public GlideRequest<TranscodeType> error( @Nullable Drawable drawable) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).error(drawable);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).error(drawable);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> error( @DrawableRes int resourceId) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).error(resourceId);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).error(resourceId);
    }
    return this;
  }

  /**
   * The theme is used when the placeholder, error and fallback resource ids are resolved into
   * drawables.
   */
  @CheckResult
  public GlideRequest<TranscodeType> theme( @Nullable Resources.Theme theme) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).theme(theme);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).theme(theme);
    }
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache( boolean skip) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).skipMemoryCache(skip);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).skipMemoryCache(skip);
    }
    return this;
  }

  /**
   * Fixed target size in pixels, used instead of the view's measured size; override(300, 200)
   * decodes for 300 by 200.
   */
  @CheckResult
  public GlideRequest<TranscodeType> override( int width,
      int height) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).override(width, height);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).override(width, height);
    }
    return this;
  }

  /**
   * Single-value form that uses the same number for width and height, so override(128) matches
   * override(128, 128).
   */
  @CheckResult
  public GlideRequest<TranscodeType> override( int size) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).override(size);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).override(size);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> signature( @NonNull Key signature) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).signature(signature);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).signature(signature);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public <T> GlideRequest<TranscodeType> set(@NonNull Option<T> option, @NonNull T value) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).set(option, value);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).set(option, value);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> decode( @NonNull Class<?> resourceClass) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).decode(resourceClass);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).decode(resourceClass);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> encodeFormat( @NonNull Bitmap.CompressFormat format) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).encodeFormat(format);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).encodeFormat(format);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> encodeQuality( int quality) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).encodeQuality(quality);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).encodeQuality(quality);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> frame( @IntRange(from = 0) long frameTime) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).frame(frameTime);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).frame(frameTime);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> format( @NonNull DecodeFormat format) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).format(format);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).format(format);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).disallowHardwareConfig();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).disallowHardwareConfig();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> downsample( @NonNull DownsampleStrategy strategy) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).downsample(strategy);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).downsample(strategy);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> timeout( @IntRange(from = 0) int timeoutMs) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).timeout(timeoutMs);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).timeout(timeoutMs);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalCenterCrop();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalCenterCrop();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> centerCrop() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).centerCrop();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).centerCrop();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalFitCenter() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalFitCenter();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalFitCenter();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).fitCenter();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).fitCenter();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCenterInside() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalCenterInside();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalCenterInside();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> centerInside() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).centerInside();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).centerInside();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalCircleCrop();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalCircleCrop();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> circleCrop() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).circleCrop();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).circleCrop();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform( @NonNull Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).transform(transformation);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).transform(transformation);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transforms( @NonNull Transformation<Bitmap>... transformations) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).transforms(transformations);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).transforms(transformations);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalTransform(transformation);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalTransform(transformation);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public <T> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<T> resourceClass,
      @NonNull Transformation<T> transformation) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).optionalTransform(resourceClass, transformation);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).optionalTransform(resourceClass, transformation);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public <T> GlideRequest<TranscodeType> transform(@NonNull Class<T> resourceClass,
      @NonNull Transformation<T> transformation) {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).transform(resourceClass, transformation);
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).transform(resourceClass, transformation);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontTransform() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).dontTransform();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof com.velvania.velvania.GlideOptions) {
      requestOptions = ((com.velvania.velvania.GlideOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new com.velvania.velvania.GlideOptions().apply(requestOptions).dontAnimate();
    }
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
    // Unlike the setters, this goes straight to the superclass, which merges the given options
    // into the current ones; the cast only keeps the chain typed as GlideRequest.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> errorBuilder) {
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> thumbnailBuilder) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilder);
  }

  @Override
  @SafeVarargs
  @CheckResult
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnailBuilders) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailBuilders);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Deprecated
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // Independent copy with its own options, so changes made through the setters on the copy do
    // not reach this builder.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
