// Stand-in for the Facebook Android SDK (share): SharePhotoContent, photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = new ArrayList<>(builder.photos);
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /**
     * This is not an SDK method; it lists each photo's width by height, or none when there is no
     * bitmap.
     */
    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("photos:");
        for (SharePhoto photo : photos) {
            sb.append(photo.getBitmap() == null ? "none" : photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight()).append(';');
        }
        return sb.toString();
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
