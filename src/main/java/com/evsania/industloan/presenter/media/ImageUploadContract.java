/*
 * Declares a presenter contract with one call that sends a media id and an image id.
 */
package com.evsania.industloan.presenter.media;

import com.evsania.industloan.platform.base.presenter.Presenter;

public interface ImageUploadContract extends Presenter {

    void uploadImage(String mediaId, String imageId);

}
