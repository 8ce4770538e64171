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
  private static Drawable offersIcon = null;
  private static Drawable defaultFullIcon = null;
  private static Hashtable pendingViews = new Hashtable();
  private ImageLoadParams[] tasks;

  public static Drawable loadOffersIcon(Context paramContext)
  {
    if (offersIcon == null)
    {
      paramContext.getPackageName();
      offersIcon = AssetDrawables.loadDrawable(paramContext, "winad_offers_icon.png");
    }
    else if (((BitmapDrawable)offersIcon).getBitmap().isRecycled())
    {
      offersIcon = AssetDrawables.loadDrawable(paramContext, "winad_offers_icon.png");
    }
    return offersIcon;
  }

  public static void recycleBitmap(Bitmap paramBitmap)
  {
    if (paramBitmap == null)
      return;
    paramBitmap.recycle();
  }

  public static void recycleDrawable(Drawable paramDrawable)
  {
    if (paramDrawable == null)
      return;
    ((BitmapDrawable)paramDrawable).getBitmap().recycle();
  }

  public static boolean recycleViewImage(View paramView)
  {
    boolean bool;
    Drawable localDrawable;
    if ((paramView instanceof ImageView))
      localDrawable = ((ImageView)paramView).getDrawable();
    else if ((paramView instanceof TextView))
      localDrawable = ((TextView)paramView).getBackground();
    else
      localDrawable = null;
    // The shared default icons are never recycled
    if ((localDrawable != null) && (!localDrawable.equals(offersIcon)) && (!localDrawable.equals(defaultFullIcon)) && ((localDrawable instanceof BitmapDrawable)))
    {
      recycleBitmap(((BitmapDrawable)localDrawable).getBitmap());
      if ((paramView instanceof ImageView))
        ((ImageView)paramView).setImageBitmap(null);
      else if ((paramView instanceof TextView))
        ((TextView)paramView).setBackgroundDrawable(null);
      bool = true;
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  public static Drawable loadDefaultFullIcon(Context paramContext)
  {
    if (defaultFullIcon == null)
    {
      defaultFullIcon = AssetDrawables.loadDrawable(paramContext, "winad_default_full.png");
    }
    else if (((BitmapDrawable)defaultFullIcon).getBitmap().isRecycled())
    {
      defaultFullIcon = AssetDrawables.loadDrawable(paramContext, "winad_default_full.png");
    }
    return defaultFullIcon;
  }

  public static void cancelPending(View paramView)
  {
    pendingViews.remove(Integer.valueOf(paramView.hashCode()));
  }

  protected void applyResults(ImageLoadParams[] paramArrayOfImageLoadParams)
  {
    super.onPostExecute(paramArrayOfImageLoadParams);
    if (paramArrayOfImageLoadParams == null)
      return;
    for (int j = 0; j < paramArrayOfImageLoadParams.length; j++)
    {
      View localView1 = (View)paramArrayOfImageLoadParams[j].viewRef.get();
      if (localView1 == null)
      {
        recycleDrawable(paramArrayOfImageLoadParams[j].drawable);
        continue;
      }
      Object localObject;
      synchronized (localView1)
      {
        localObject = pendingViews.get(Integer.valueOf(paramArrayOfImageLoadParams[j].state));
        if ((localObject != null) && (localObject.equals(this)))
          pendingViews.remove(Integer.valueOf(paramArrayOfImageLoadParams[j].state));
      }
      // Only the task that last claimed the view may set its image
      if ((localObject != null) && (localObject.equals(this)))
      {
        recycleViewImage(localView1);
        if (paramArrayOfImageLoadParams[j].drawable == null)
        {
          if (paramArrayOfImageLoadParams[j].listMode)
            paramArrayOfImageLoadParams[j].drawable = loadDefaultFullIcon(localView1.getContext());
          else
            paramArrayOfImageLoadParams[j].drawable = loadOffersIcon(localView1.getContext());
        }
        if ((localView1 instanceof ImageView))
          ((ImageView)localView1).setImageDrawable(paramArrayOfImageLoadParams[j].drawable);
        else if ((localView1 instanceof TextView))
          ((TextView)localView1).setBackgroundDrawable(paramArrayOfImageLoadParams[j].drawable);
        localView1.setVisibility(View.VISIBLE);
      }
      else
      {
        recycleDrawable(paramArrayOfImageLoadParams[j].drawable);
      }
    }
  }

  protected ImageLoadParams[] loadImages(ImageLoadParams... paramArrayOfImageLoadParams)
  {
    ImageLoadParams[] arrayOfImageLoadParams = null;
    if (paramArrayOfImageLoadParams.length != 0)
    {
      this.tasks = paramArrayOfImageLoadParams;
      for (int j = 0; j < paramArrayOfImageLoadParams.length; j++)
      {
        View localView1 = (View)paramArrayOfImageLoadParams[j].viewRef.get();
        if (localView1 == null)
          continue;
        paramArrayOfImageLoadParams[j].state = localView1.hashCode();
        int k = 0;
        try
        {
          // Wait while too many loads are pending; after several waits the table is cleared
          while (pendingViews.size() > 8)
          {
            Thread.sleep(3000L);
            k++;
            if (k > 4)
              pendingViews.clear();
          }
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();
        }
        synchronized (localView1)
        {
          pendingViews.put(Integer.valueOf(paramArrayOfImageLoadParams[j].state), this);
        }
        if ((paramArrayOfImageLoadParams[j].url != null) && (paramArrayOfImageLoadParams[j].url.length() > 0))
        {
          String str2 = paramArrayOfImageLoadParams[j].url;
          byte[] arrayOfByte = OfferUtils.fetchBytes(paramArrayOfImageLoadParams[j].context, str2, true);
          Bitmap localBitmap2;
          if (arrayOfByte != null)
            localBitmap2 = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
          else
            localBitmap2 = null;
          if (!OfferUtils.isNetworkAvailable(paramArrayOfImageLoadParams[j].context))
            paramArrayOfImageLoadParams[j].drawable = null;
          else if (localBitmap2 != null)
            paramArrayOfImageLoadParams[j].drawable = new BitmapDrawable(localBitmap2);
        }
      }
      arrayOfImageLoadParams = paramArrayOfImageLoadParams;
    }
    return arrayOfImageLoadParams;
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return loadImages((ImageLoadParams[])paramArrayOfObject);
  }

  @Override
  protected void onCancelled()
  {
    super.onCancelled();
    if (this.tasks == null)
      return;
    for (int j = 0; j < this.tasks.length; j++)
    {
      recycleDrawable(this.tasks[j].drawable);
      pendingViews.remove(Integer.valueOf(this.tasks[j].state));
    }
  }

  @Override
  protected void onPostExecute(Object paramObject)
  {
    applyResults((ImageLoadParams[])paramObject);
  }
}
