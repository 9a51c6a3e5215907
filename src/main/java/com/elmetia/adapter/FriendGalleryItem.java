/*
 * Shows one friend in a gallery list with that friend's avatar. The constructor keeps the
 * UserProfile and creates an image loader over the thumbnail cache, with the default head drawable
 * as its placeholder. getView inflates the row or reuses a recycled one, and stores the head
 * ImageView in an ImageHolder tag. loadImage then binds the avatar through that loader, or shows
 * the default head when the profile has no head URL.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmetia.core.AppContext;
import com.elmetia.core.GalleryItem;
import com.elmetia.data.UserProfile;
import com.elmetia.sdk.res.DimenIds;
import com.elmetia.sdk.res.DrawableRes;
import com.elmetia.sdk.res.IdRes;
import com.elmetia.sdk.res.LayoutRes;
import com.elmetia.observer.ImageCacheManager;
import com.elmetia.tools.BitmapLoader;
import com.elmetia.tools.ImageUrlUtils;

/**
 * Friend manager list item adapter
 * 
 */
public class FriendGalleryItem extends GalleryItem {
    
	private ImageUrlUtils [] imageLoaders;
	private ImageUrlUtils imageLoader;
	protected UserProfile model;
	
	public FriendGalleryItem(UserProfile model) {
		this.model = model;
		BitmapLoader cacheImage = ImageCacheManager.getInstance().getThumbnailCache();
		this.imageLoader = new ImageUrlUtils(this,cacheImage);
		int length = 0;
		if (model.getAuthorizedGames() == null){
			length = 0;
		}else{
			length = model.getAuthorizedGames().size();
		}
		//我们只显示3个游戏图标
		length = (length > 3) ? 3 : length;
		imageLoaders = new ImageUrlUtils[length];
		for (int i = 0; i < imageLoaders.length; i++) {
			BitmapLoader bmpLoad = ImageCacheManager.getInstance().getThumbnailCache();
			imageLoaders[i] = new ImageUrlUtils(this,bmpLoad);
		}
		this.imageLoader.setDefaultImage(DrawableRes.defaultHead);
	}
	
	@Override
	public View getView(View convertView,boolean isScrolling)
	{
		ImageHolder holder = null;
		
		// See if there is a reusable view we can use
		if (convertView == null || (convertView.getTag() != null && !ImageHolder.class.equals(convertView.getTag().getClass())))
		{
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutRes.friendGalleryItem, null);
			RelativeLayout item = (RelativeLayout)convertView.findViewById(IdRes.friendItemLayout);
			int scrollbarSize = context.getResources().getDimensionPixelSize(DimenIds.friendItemPaddingRight);
			// Only the right edge gets padding, taken from the friendItemPaddingRight dimension;
			// left, top and bottom are set to 0.
			item.setPadding(0, 0, scrollbarSize, 0);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		else
			holder = (ImageHolder)convertView.getTag();
			
		loadImage(holder, isScrolling);
		return convertView;
	}


	private ImageHolder createHolder(View convertView)
	{
		ImageHolder holder = new ImageHolder();
		holder.imageView = (ImageView)convertView.findViewById(IdRes.friendHeadImage);
		return holder;
	}
	
	protected class ImageHolder
	{
		ImageView imageView;
	}
	
	private void loadImage(ImageHolder viewHolder,boolean isScrolling)
	{
		if (this.model == null || viewHolder == null)
			return;
        // A null or empty head URL shows the default head drawable directly. Otherwise the URL is
        // resized to 60 by 60 and passed to the loader, whose last argument is false while the
        // list is scrolling.
        if(model.getHeadUrl() != null && !("").equals(model.getHeadUrl()))
        {
	        String iconUrlResize = ImageUrlUtils.resizeUrl(model.getHeadUrl(), 60, 60);
	        this.imageLoader.loadImage(iconUrlResize, viewHolder.imageView, !isScrolling);
        }else{
        	viewHolder.imageView.setImageResource(DrawableRes.defaultHead);
        }		
	} 
}
