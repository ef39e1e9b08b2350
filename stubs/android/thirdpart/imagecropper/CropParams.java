// Stand-in for the image cropper's CropParams: only the type CropHandler.getCropParams() returns; nothing reads a member of it.
package thirdpart.imagecropper;

public class CropParams {
}
