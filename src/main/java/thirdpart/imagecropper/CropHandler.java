/*
 * Receives crop outcomes, either a bitmap with its Uri, a cancel or a failure message, and
 * supplies an Activity and CropParams.
 */
package thirdpart.imagecropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

public interface CropHandler {

	public void onPhotoCropped(Bitmap bitmap, Uri uri);

	public void onCropCancel();

	public void onCropFailed(String message);

	public Activity getContext();
	
	public CropParams getCropParams();

}
