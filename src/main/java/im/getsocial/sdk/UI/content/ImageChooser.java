/*
 * Shows a three-column grid of device photos, newest first, for the user to pick one, and hands
 * the choice to an OnImageListener as a file path or, for the screenshot tile, as a Bitmap. The
 * Adapter builds each tile and queues an ImageLoadAction; one ImageLoader thread decodes the
 * queued actions in order and posts each Bitmap back to its ImageView on the UI thread. When a
 * tile is reused or the chooser is torn down, its action is cancelled and any decoded bitmap is
 * recycled. Call destroy() before leaving so the loader thread stops, and let onDestroy() close
 * the MediaStore cursor.
 */
package im.getsocial.sdk.UI.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.strings.Localisation;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ImageChooser extends ContentView {
    /**
     * Column count, used both by the GridView and in the tile size sum in getView.
     */
    private final static int numColumns = 3;
    private final static int spacingOMG = 4;

    public interface OnImageListener {
        void onImagePath(String path);

        void onImageBitmap(Bitmap bitmap);
    }

    /**
     * One background thread drains a FIFO queue of decode jobs; the list itself is the lock and
     * the wait/notify monitor shared with the UI thread.
     */
    static class ImageLoader extends Thread {
        private ArrayList<ImageLoadAction> imageLoadActions = new ArrayList<>();

        private ImageLoader() {
        }

        private void addImageLoadAction(ImageLoadAction imageLoadAction) {
            synchronized (imageLoadActions) {
                imageLoadActions.add(imageLoadAction);
                // Wakes the loader if it is blocked in wait() on an empty queue.
                imageLoadActions.notify();
            }
        }

        /**
         * Drops pending jobs without cancelling them; any bitmaps they hold are left to the
         * caller.
         */
        final void clearImageLoadActions() {
            synchronized (imageLoadActions) {
                imageLoadActions.clear();
            }
        }

        @Override
        public void run() {
            // Interrupting the thread ends the loop, either here after the current job or through
            // the InterruptedException while waiting.
            while (!isInterrupted()) {
                final ImageLoadAction imageLoadAction;
                synchronized (imageLoadActions) {
                    while (imageLoadActions.size() == 0) {
                        try {
                            imageLoadActions.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    imageLoadAction = imageLoadActions.remove(0);
                }
                // Cancellation is checked before the decode to skip dead jobs, and again after it
                // because the tile may have been reused while decoding.
                if (!imageLoadAction.isCancelled()) {
                    int size = imageLoadAction.getSize();
                    Bitmap bitmap = Utilities.getBitmapFromPath(imageLoadAction.getPath(), size, size, true);
                    if (!imageLoadAction.isCancelled()) {
                        imageLoadAction.setBitmap(bitmap);
                        // Views may only be touched on the UI thread, so the bitmap is handed over
                        // through post().
                        imageLoadAction.getImageView().post(new Runnable() {
                            @Override
                            public void run() {
                                imageLoadAction.setImageBitmapOnImageView();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A single decode request bound to one ImageView; its synchronized methods let the loader
     * thread and the UI thread agree on whether it is cancelled and who recycles the bitmap.
     */
    static class ImageLoadAction {
        private int size;
        private String path;
        private boolean cancelled;
        private Bitmap bitmap;
        private ImageView imageView;

        private ImageLoadAction(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
            // The decode target is the tile's fixed pixel width, also used as the height since
            // tiles are square.
            size = imageView.getLayoutParams().width;
        }

        private synchronized ImageView getImageView() {
            return imageView;
        }

        private synchronized String getPath() {
            return path;
        }

        private synchronized int getSize() {
            return size;
        }

        /**
         * If the job was cancelled after the post-decode check, the new bitmap would never be
         * shown, so it is freed at once.
         */
        private synchronized void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (cancelled) {
                recycleBitmap();
            }
        }

        final synchronized void setImageBitmapOnImageView() {
            if (!cancelled) {
                imageView.setImageBitmap(bitmap);
            } else {
                recycleBitmap();
            }
        }

        /**
         * Recycles any bitmap already decoded; a later setBitmap sees the flag and recycles its
         * own.
         */
        private synchronized void cancel() {
            cancelled = true;
            recycleBitmap();
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        private void recycleBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Tile order: with a camera, position 0 is the camera and 1 the screenshot; without one,
     * position 0 is the screenshot. Photos follow, at cursor row position minus offset.
     */
    class Adapter extends BaseAdapter {
        private int offset;

        {
            // Read when the adapter is built, which happens only in onSizeChanged, after the
            // constructor has set hasAvailableCamera.
            offset = (hasAvailableCamera ? 2 : 1);
        }

        @Override
        public int getCount() {
            // With no cursor, for example when the query was denied, only the fixed tiles are
            // shown.
            return (cursor == null ? 0 : cursor.getCount()) + offset;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout frameLayout;
            ImageView imageView;
            if (convertView == null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                frameLayout = new FrameLayout(getContext());
                frameLayout.setLayoutParams(params);
                frameLayout.setPadding(spacing, spacing, spacing, spacing);

                // Tile side comes from the grid width minus its padding, split per column, minus
                // this tile's padding. Example: width 600, spacing 4: (600 - 8) / 3 - 8 = 189 px.
                int imageDim = (gridView.getWidth() - 2 * spacing) / numColumns - 2 * spacing;
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(imageDim, imageDim);

                imageView = new ImageView(getContext());
                imageView.setLayoutParams(childParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameLayout.addView(imageView);
            } else {
                frameLayout = (FrameLayout) convertView;
                imageView = (ImageView) frameLayout.getChildAt(0);
                // A reused tile may still have a decode queued or in flight for another photo;
                // cancelling it stops that bitmap from landing on this ImageView.
                ImageLoadAction imageLoadAction = (ImageLoadAction) frameLayout.getTag();
                if (imageLoadAction != null) {
                    synchronized (imageLoadAction) {
                        imageLoadAction.cancel();
                    }
                }
            }

            if (position == 0 && hasAvailableCamera) {
                imageView.setImageBitmap(camera);
            } else if (position == 0 || (position == 1 && hasAvailableCamera)) {
                imageView.setImageBitmap(screenshot);
            } else {
                // The placeholder shows until the loader posts the decoded photo.
                imageView.setImageBitmap(placeholder);
                cursor.moveToPosition(position - offset);
                ImageLoadAction imageLoadAction = new ImageLoadAction(imageView, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                imageLoader.addImageLoadAction(imageLoadAction);
                // The tag links the tile to its job so reuse and destroy() can cancel it.
                frameLayout.setTag(imageLoadAction);
            }
            return frameLayout;
        }
    }

    private OnImageListener onImageListener;

    ImageLoader imageLoader;
    GridView gridView;
    boolean hasAvailableCamera = false;

    Cursor cursor;
    private Bitmap placeholder;
    private Bitmap camera;
    private Bitmap screenshot;
    private Utilities.Scaler scaler;
    private int spacing;

    public ImageChooser(Context context, int type, OnImageListener onImageListener) {
        super(context);
        this.onImageListener = onImageListener;

        setTitle(Localisation.getStrings().ChoosePhoto);
        // The camera tile needs both the hardware feature and the granted CAMERA permission.
        hasAvailableCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        placeholder = GetSocial.getInstance().getConfiguration().getBitmap("imageChoosePlaceholder");

        if (hasAvailableCamera) {
            this.camera = GetSocial.getInstance().getConfiguration().getBitmap("imageChooserCamera");
        }

        this.screenshot = GetSocial.getInstance().getConfiguration().getBitmap("imageChooserScreenshot");
        this.imageLoader = new ImageLoader();
        imageLoader.start();

        try {
            // Sorting on the date-taken column, descending, puts the newest photos first.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, "`datetaken` DESC");
        } catch (SecurityException e) {
            cursor = null;
        }

        scaler = new Utilities.Scaler(context);
        // The spacing value is run through the Scaler so it is in pixels.
        spacing = scaler.scale(2.0F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // The adapter is only created once the grid has a size, since tile size depends on
        // getWidth(); a resize drops queued jobs and rebuilds all tiles.
        this.gridView = new GridView(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                imageLoader.clearImageLoadActions();
                setAdapter(new Adapter());
            }
        };

        gridView.setLayoutParams(params);
        gridView.setNumColumns(numColumns);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0 && hasAvailableCamera) {
                    return;
                }
                // Removing the listener keeps a second tap from firing before the view is gone.
                gridView.setOnItemClickListener(null);

                destroy();
                if (position == 0 && hasAvailableCamera) {
                    // The camera tile triggers no action here.
                } else if (position == 0 || (position == 1 && hasAvailableCamera)) {
                    GetSocial.getInstance().takeScreenshot(new GetSocial.OnScreenshotTakenListener() {
                        @Override
                        public void onScreenshotTaken(final Bitmap bitmap) {
                            onImageListener.onImageBitmap(bitmap);
                        }
                    });
                    previous();
                } else {
                    // Same offset as the Adapter: 2 with a camera tile, else 1.
                    cursor.moveToPosition(position - (hasAvailableCamera ? 2 : 1));
                    onImageListener.onImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    previous();
                }
            }
        });
        addStaticView(gridView);
    }

    public OnImageListener getOnImageListener() {
        return this.onImageListener;
    }

    /**
     * Stops the loader and frees the visible tiles' bitmaps. Each ImageView is cleared before its
     * job is cancelled so no view is left pointing at a recycled bitmap.
     */
    public void destroy() {
        imageLoader.interrupt();

        int childCount = gridView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            FrameLayout frameLayout = (FrameLayout) gridView.getChildAt(i);
            ImageLoadAction imageLoadAction = (ImageLoadAction) frameLayout.getTag();
            ((ImageView) frameLayout.getChildAt(0)).setImageBitmap(null);
            if (imageLoadAction != null) {
                imageLoadAction.cancel();
            }
        }
        gridView.setAdapter(null);
        System.gc();
    }

    @Override
    public void onDestroy() {
        // The query may have failed, leaving the cursor null.
        if (cursor != null) {
            cursor.close();
        }
    }
}
