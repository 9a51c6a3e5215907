/*
 * Shows a single image full screen in a movable YoMoveImage over a nearly opaque black background.
 * onViewCreated starts the loading indicator and calls loadImage. On a background thread,
 * loadImage picks a source in order: the raw bytes, then a local screenshot path, then a resized
 * remote URL loaded through the image cache. Each source posts message 1 with the bitmap to the
 * page's handler. handleMessage stops loading and sets the bitmap. The back key and the image's
 * dismiss callback both close the shared dialog through PageDialogManager, and onRelease drops the
 * sources.
 */
package com.elmetia.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.View;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.observer.ImageCacheManager;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.widget.YoMoveImage;

public class ImagePreviewPage extends TitleBarPage {
	private String imageUrl;
	private String screenshotPath;
	private byte[] bitmapData;

	public ImagePreviewPage(Context context, byte[] bitmapData, String url) {
		super(context);
		this.bitmapData = bitmapData;
		this.imageUrl = url;
	}

  @Override
  public int[] getClickableViewIds() {
    return null;
  }

  @Override
  public void onBackPressed(Context context) {
    // Back closes the whole shared dialog, which also releases this page.
    PageDialogManager.dismiss();
  }

  @Override
  protected int getLayoutId() {
    return com.elmetia.resource.Res.LayoutRes.image_preview;
  }

	@Override
	protected void onViewCreated(Context context, View parentView) {
    startLoading();
		// Alpha 0xF5 is 245 of 255, so the backdrop is almost solid black.
		parentView.setBackgroundColor(Color.argb(0xF5, 0x00, 0x00, 0x00));
		YoMoveImage moveImage = (YoMoveImage) parentView.findViewById(com.elmetia.resource.Res.IdRes.move_image);
		// Cleared so that no earlier bitmap shows while the new one loads.
		moveImage.setImageBitmap(null);
		moveImage.setOnMoveListener(new YoMoveImage.OnMoveListener() {
			@Override
			public void onScale(float scale) {
			}

			@Override
			public void onDismiss() {
        // The image widget's dismiss gesture closes the dialog the same way the back key does.
        PageDialogManager.dismiss();
      }
		});
		loadImage();
	}

	private void loadImage() {
		new Thread() {
			public void run() {
        // Read once: onRelease may null the fields on the UI thread meanwhile.
        byte[] data = bitmapData;
        String remoteUrl = imageUrl;
        if (data != null) {
          Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          getHandler().obtainMessage(1, bitmap).sendToTarget();
        } else if (screenshotPath != null) {
					// Decodes the file with 1024 and 1024 as bounds, off the UI thread.
					Bitmap bitmap = BitmapUtil.optimizeBitmap(screenshotPath, 1024, 1024);
					KTLog.d("KryptaniumScreenshot", "Preview screenshot,size="
							+ bitmap.getWidth() + "x" + bitmap.getHeight());
					getHandler().obtainMessage(1, bitmap).sendToTarget();
				} else if (remoteUrl != null && remoteUrl.length() > 0) {
					// request a resized copy of the remote image
					String url = ImageUrlUtils.resizeUrl(remoteUrl, 768, 1024);
					ImageCacheManager.getImageCache().load(url,
							new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                  getHandler().obtainMessage(1, bitmap).sendToTarget();
                }

                @Override
                public void onLoadFailed() {
                }
							});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
    // Every source uses message 1; a null bitmap still stops loading but leaves the image empty.
    case 1:
      stopLoading();
      Bitmap img = (Bitmap) message.obj;
      if (img != null) {
        YoMoveImage moveImage = (YoMoveImage) getView().findViewById(com.elmetia.resource.Res.IdRes.move_image);
        moveImage.setImageBitmap(img);
      }
      break;
    default:
			break;
    }

		return super.handleMessage(message);
	}

	@Override
	protected void onRelease(Context context) {
		super.onRelease(context);
    // Drops the image bytes and source strings once the page is released.
    bitmapData = null;
		screenshotPath = null;
		imageUrl = null;
	}
}
