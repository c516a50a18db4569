/*
 * Stands in for the GlideApp class that Glide's annotation processor generates for the app's
 * @GlideModule (GlideGeneratedApi); the build runs no annotation processing.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's entry point to Glide: with(...) returns the GlideRequests for a context, activity,
 * fragment or view, tied to its lifecycle like Glide.with(...).
 *
 * The generated class casts Glide.with(...) to GlideRequests, which works because the processor
 * also registers a factory that makes Glide's request managers GlideRequests. Without it, the
 * GlideRequests come from a RequestManagerRetriever of this class's own that builds them over
 * Glide.get(context). The app loads images only through GlideApp, so every request manager of an
 * activity or fragment is a GlideRequests.
 */
public final class GlideApp {

  private static final RequestManagerRetriever.RequestManagerFactory GLIDE_REQUESTS_FACTORY =
      new RequestManagerRetriever.RequestManagerFactory() {
        @NonNull
        @Override
        public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
          return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
        }
      };

  private static RequestManagerRetriever retriever;
  /**
   * The Glide the retriever was made for; a new one (after Glide.tearDown) gets a new retriever,
   * so no request manager outlives its Glide.
   */
  private static Glide retrieverGlide;

  private GlideApp() {
  }

  private static synchronized RequestManagerRetriever getRetriever(@NonNull Context context) {
    Glide glide = Glide.get(context);
    if (retriever == null || retrieverGlide != glide) {
      retriever = new RequestManagerRetriever(GLIDE_REQUESTS_FACTORY);
      retrieverGlide = glide;
    }
    return retriever;
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) getRetriever(context).get(context);
  }

  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    return (GlideRequests) getRetriever(activity).get(activity);
  }

  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) getRetriever(activity).get(activity);
  }

  /**
   * The fragment must be attached (getActivity() not null).
   */
  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) getRetriever(fragment.getActivity()).get(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) getRetriever(view.getContext()).get(view);
  }
}
