/*
 * AsyncTask that downloads images and, on the UI thread, sets them as ImageView sources or
 * TextView backgrounds. A static table maps each view's hash code to the task that last claimed
 * it. When two tasks target the same view, only the most recent one shows its image, and the other
 * recycles its bitmap. A bitmap being replaced is recycled unless it is one of the two shared
 * fallback icons from assets, which are reloaded whenever they are found recycled. Views are held
 * through viewRef, so a collected view just has its downloaded drawable recycled.
 */
package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

import net.pelmevel.bzkkay.offers.drawing.AssetDrawables;

class ImageLoaderTask extends AsyncTask
{
  /**
   * Shared fallback for non-list items. recycleViewImage compares against it with equals so it is
   * not recycled there.
   */
  private static Drawable offersIcon = null;
  private static Drawable defaultFullIcon = null;
  /**
   * Maps a view hash code to the owning task. Hashtable is synchronized, and loadImages checks its
   * size to throttle concurrent loads.
   */
  private static Hashtable pendingViews = new Hashtable();
  private ImageLoadParams[] tasks;

  public static Drawable loadOffersIcon(Context context)
  {
    // Loaded lazily and reloaded if its bitmap has been recycled, so callers get a drawable whose
    // bitmap is not recycled.
    if (offersIcon == null)
    {
      context.getPackageName();
      offersIcon = AssetDrawables.loadDrawable(context, "winad_offers_icon.png");
    }
    else if (((BitmapDrawable)offersIcon).getBitmap().isRecycled())
    {
      offersIcon = AssetDrawables.loadDrawable(context, "winad_offers_icon.png");
    }
    return offersIcon;
  }

  public static void recycleBitmap(Bitmap bitmap)
  {
    if (bitmap == null)
      return;
    bitmap.recycle();
  }

  public static void recycleDrawable(Drawable drawable)
  {
    if (drawable == null)
      return;
    ((BitmapDrawable)drawable).getBitmap().recycle();
  }

  /**
   * Recycles the view's current bitmap, clears it from the view and returns true. It returns false
   * for other view types, empty views, non-bitmap drawables and the shared icons.
   */
  public static boolean recycleViewImage(View view)
  {
    boolean recycled;
    Drawable drawable;
    if ((view instanceof ImageView))
      drawable = ((ImageView)view).getDrawable();
    else if ((view instanceof TextView))
      drawable = ((TextView)view).getBackground();
    else
      drawable = null;
    // The shared default icons are never recycled
    if ((drawable != null) && (!drawable.equals(offersIcon)) && (!drawable.equals(defaultFullIcon)) && ((drawable instanceof BitmapDrawable)))
    {
      recycleBitmap(((BitmapDrawable)drawable).getBitmap());
      if ((view instanceof ImageView))
        ((ImageView)view).setImageBitmap(null);
      else if ((view instanceof TextView))
        ((TextView)view).setBackgroundDrawable(null);
      recycled = true;
    }
    else
    {
      recycled = false;
    }
    return recycled;
  }

  public static Drawable loadDefaultFullIcon(Context context)
  {
    if (defaultFullIcon == null)
    {
      defaultFullIcon = AssetDrawables.loadDrawable(context, "winad_default_full.png");
    }
    else if (((BitmapDrawable)defaultFullIcon).getBitmap().isRecycled())
    {
      defaultFullIcon = AssetDrawables.loadDrawable(context, "winad_default_full.png");
    }
    return defaultFullIcon;
  }

  /**
   * Removing the claim makes a still-running task for this view recycle its result instead of
   * showing it.
   */
  public static void cancelPending(View view)
  {
    pendingViews.remove(Integer.valueOf(view.hashCode()));
  }

  /**
   * Runs on the UI thread through onPostExecute. Each result is shown only if this task still owns
   * the view; otherwise its drawable is recycled so the bitmap is released.
   */
  protected void applyResults(ImageLoadParams[] params)
  {
    super.onPostExecute(params);
    if (params == null)
      return;
    for (int j = 0; j < params.length; j++)
    {
      // The view has been garbage collected, so nothing can display this bitmap.
      View view = (View)params[j].viewRef.get();
      if (view == null)
      {
        recycleDrawable(params[j].drawable);
        continue;
      }
      Object owner;
      // The ownership check and removal run under the view's lock, the same lock taken when
      // loadImages claims it.
      synchronized (view)
      {
        owner = pendingViews.get(Integer.valueOf(params[j].viewKey));
        if ((owner != null) && (owner.equals(this)))
          pendingViews.remove(Integer.valueOf(params[j].viewKey));
      }
      // Only the task that last claimed the view may set its image
      if ((owner != null) && (owner.equals(this)))
      {
        recycleViewImage(view);
        // A missing drawable, from a failed download, no network or an empty URL, is replaced by
        // the list or non-list fallback icon.
        if (params[j].drawable == null)
        {
          if (params[j].listMode)
            params[j].drawable = loadDefaultFullIcon(view.getContext());
          else
            params[j].drawable = loadOffersIcon(view.getContext());
        }
        if ((view instanceof ImageView))
          ((ImageView)view).setImageDrawable(params[j].drawable);
        else if ((view instanceof TextView))
          ((TextView)view).setBackgroundDrawable(params[j].drawable);
        view.setVisibility(View.VISIBLE);
      }
      else
      {
        recycleDrawable(params[j].drawable);
      }
    }
  }

  /**
   * Runs on the worker thread. It claims each live view in pendingViews, then downloads and
   * decodes its image. Failures leave drawable null for applyResults to fill in.
   */
  protected ImageLoadParams[] loadImages(ImageLoadParams... params)
  {
    ImageLoadParams[] result = null;
    if (params.length != 0)
    {
      this.tasks = params;
      for (int j = 0; j < params.length; j++)
      {
        View view = (View)params[j].viewRef.get();
        if (view == null)
          continue;
        // The key is kept in the params so the claim can still be found and removed after the view
        // is gone.
        params[j].viewKey = view.hashCode();
        int waits = 0;
        try
        {
          // Wait while too many loads are pending; after several waits the table is cleared
          while (pendingViews.size() > 8)
          {
            Thread.sleep(3000L);
            waits++;
            // Once a sixth 3 s wait has started, about 15 s in, the table is cleared, dropping
            // every other task's claim. Those tasks then recycle their results instead of showing
            // them.
            if (waits > 4)
              pendingViews.clear();
          }
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        synchronized (view)
        {
          // A later task putting the same key replaces this one as owner.
          pendingViews.put(Integer.valueOf(params[j].viewKey), this);
        }
        if ((params[j].url != null) && (params[j].url.length() > 0))
        {
          String url = params[j].url;
          byte[] data = OfferUtils.fetchBytes(params[j].context, url, true);
          Bitmap bitmap;
          if (data != null)
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          else
            bitmap = null;
          // With no network the drawable is forced to null even if bytes were returned. A failed
          // decode leaves the drawable as it was.
          if (!OfferUtils.isNetworkAvailable(params[j].context))
            params[j].drawable = null;
          else if (bitmap != null)
            params[j].drawable = new BitmapDrawable(bitmap);
        }
      }
      result = params;
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadImages((ImageLoadParams[])params);
  }

  @Override
  protected void onCancelled()
  {
    // Releases any bitmaps this task already decoded and removes the keys of its views from the
    // table.
    super.onCancelled();
    if (this.tasks == null)
      return;
    for (int j = 0; j < this.tasks.length; j++)
    {
      recycleDrawable(this.tasks[j].drawable);
      pendingViews.remove(Integer.valueOf(this.tasks[j].viewKey));
    }
  }

  @Override
  protected void onPostExecute(Object result)
  {
    applyResults((ImageLoadParams[])result);
  }
}
