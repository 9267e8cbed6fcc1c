/*
 * Provides image helpers for resizing bitmaps, encoding files or bitmaps to Base64, copying
 * content between Uris, loading bitmaps or drawables, and formatting byte counts. The resize path
 * measures a bitmap with sizeOfImageBy, picks target dimensions, rescales, and logs before and
 * after sizes through humanReadableByteCountBy. The Base64 helpers either read file bytes directly
 * or compress a bitmap to JPEG at quality 100 first. All methods except humanReadableByteCountBy
 * are reached through the instance that getInstance returns, and they share no state.
 */
package com.sydevia.caproerp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.sydevia.caproerp.models.KeyValueModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class ImageUtils {

    /**
     * Holds the shared instance, set on the first getInstance call.
     */
    private static ImageUtils _self = null;

    private ImageUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ImageUtils getInstance() {
        if (_self == null) {
            _self = new ImageUtils();
        }
        return _self;
    }


    //inicio funciones para la compresion de imagenes

    public Bitmap reduceImageSize(Bitmap bitmapImg) {
        if (bitmapImg != null) {
            int height = bitmapImg.getHeight();
            int width = bitmapImg.getWidth();

            // Measures the bitmap's in-memory allocation, not its compressed file size, so a
            // 1000x1000 bitmap at 4 bytes per pixel counts as 4,000,000 bytes and is resized.
            int sizeOfBitmap = sizeOfImageBy(bitmapImg); // Obteniendo el tamaño de la imagen

            // Imprimir en consola
            AppLogger.log("======= Actual Image =======", "IMAGE COMPRESSOR");
            AppLogger.log("Actual Image Height : " + height, "IMAGE COMPRESSOR");
            AppLogger.log("Actual Image Width : " + width, "IMAGE COMPRESSOR");
            AppLogger.log("Actual Image Size (int) : " + sizeOfBitmap, "IMAGE COMPRESSOR");
            AppLogger.log("Actual Image Size (Human Readable) : " + humanReadableByteCountBy(sizeOfBitmap), "IMAGE COMPRESSOR");

            // Si es mayor a 200kb
            int finalHeight;
            int finalWidth;
            // Landscape bitmaps get width 500, portrait bitmaps get height 700, and square ones
            // become 500x500, with the other side scaled to keep the aspect ratio. For example,
            // 2000x1000 becomes 500x250, and 1000x2000 becomes 350x700.
            if (sizeOfBitmap > 200000) {
                finalHeight = 500;
                finalWidth = 0;
                if (width > height) { // Si el ancho es mayor al alto
                    finalHeight = Math.round((500 * (((float) height) / width)));
                    finalWidth = 500;
                } else if (width < height) { // Si el ancho es menor al alto
                    finalWidth = Math.round((700 * (((float) width) / height)));
                    finalHeight = 700;
                } else { // Si ancho y alto son iguales
                    finalWidth = 500;
                }
            } else { // Menor a 200kb
                // Bitmaps at or below 200000 bytes keep their dimensions.
                finalHeight = height;
                finalWidth = width;
            }

            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapImg, finalWidth, finalHeight, true);

            // Imprimir en consola
            AppLogger.log("======= NEW Image =======", "IMAGE COMPRESSOR");
            AppLogger.log("New Image Height : " + bitmap.getHeight(), "IMAGE COMPRESSOR");
            AppLogger.log("New Image Width : " + bitmap.getWidth(), "IMAGE COMPRESSOR");
            AppLogger.log("New Image Size (int) : " + sizeOfImageBy(bitmap), "IMAGE COMPRESSOR");
            AppLogger.log("New Image Size (Human Readable) : " + humanReadableByteCountBy(sizeOfImageBy(bitmap)), "IMAGE COMPRESSOR");


            return bitmap;
        } else {
            // A null input gives null rather than throwing.
            return null;
        }
    }

    /**
     * Encodes the file at the given path into a base64 string
     *
     * @param imagePath - path of the image file
     * @return String a {@link String}, empty if the file could not be read
     */

    public String encodeImage(String imagePath) {
        AppLogger.log("ENCODING");
        String encodedImage = "";

        File file = new File(imagePath);
        byte[]  bytes = new byte[(int) file.length()];

        //read file into bytes[]
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(bytes);
        } catch (FileNotFoundException e) {
            AppLogger.log("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            AppLogger.log("Error Reading The File.");
            e1.printStackTrace();
        }

        byte[] base64Bytes = new byte[0];
        try {
            // The returned string is built from these bytes. If this read throws or the file is
            // empty, the method returns "".
            base64Bytes = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (base64Bytes.length > 0) {
            // NO_WRAP produces a single line without inserted line breaks.
            encodedImage = Base64.encodeToString(base64Bytes, Base64.NO_WRAP);
            AppLogger.log("File Base64 string", "IMAGE PARSE ==>" + encodedImage);
        }
        return encodedImage;
    }

    // Copiando la imagen de un Uri a otro
    public void copyFile(Activity activity, Uri inputPath, Uri outputPath) throws IOException {

        try (InputStream in = activity.getContentResolver().openInputStream(inputPath)) {
            // If the source cannot be opened as a stream, the method returns without copying.
            if (in == null) {
                return;
            }

            try (OutputStream out = activity.getContentResolver().openOutputStream(outputPath)) {
                // If the destination cannot be opened, the method returns without copying.
                if (out == null) {
                    return;
                }

                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read signals end of stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * Returns null for a null Uri or when loading throws for any reason.
     */
    public Bitmap convertUriToBitmap(Activity activity, Uri imageUri) {
        Bitmap imageBitmap = null;
        if (imageUri != null) {
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                return imageBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageBitmap;
    }

    public int sizeOfImageBy(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    /**
     * Uses binary units, keeps the sign of the input, and formats with the default locale, so the
     * decimal separator can vary. For example, 1536 gives "1.5 KiB".
     */
    public static String humanReadableByteCountBy(long bytes) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one value is mapped to Long.MAX_VALUE
        // and falls into the EiB branch.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        String result;
        if (absB < 1024L) {
            result = bytes + " B";
        } else if (absB <= 1048524L) {
            result = String.format("%.1f KiB", (double) bytes / 1024.0);
        } else if (absB <= 1073689395L) {
            result = String.format("%.1f MiB", (double) bytes / 1048576.0);
        } else if (absB <= 1099457940684L) {
            result = String.format("%.1f GiB", (double) bytes / 1073741824.0);
        } else if (absB <= 1125844931261235L) {
            result = String.format("%.1f TiB", (double) bytes / 1099511627776.0);
        } else if (absB <= 1152865209611504844L) {
            // Shifting right by 10 and dividing by 2^40 equals dividing by 2^50. The EiB branch
            // shifts by 20 for 2^60.
            result = String.format("%.1f PiB", (double) (bytes >> 10) / 1099511627776.0);
        } else {
            result = String.format("%.1f EiB", (double) (bytes >> 20) / 1099511627776.0);
        }
        return result;
    }
    //FIN  FUNCIONES PARA COMPRESION

    // Returns base64 image, or the error message in keyName
    private KeyValueModel base64FromBitmap(Bitmap bitmap) {
        KeyValueModel imageData = null;

        try {
            imageData = new KeyValueModel();
            imageData.value = null;

            if (bitmap != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                byte[] imageBytes = outputStream.toByteArray();

                // Flag 0 is Base64.DEFAULT, which inserts line breaks, unlike the NO_WRAP output
                // of encodeImage and encodeBitmapImage.
                imageData.value = android.util.Base64.encodeToString(imageBytes, 0);
                imageData.keyName = null;
            } else {
                imageData.keyName = "Image can not decode";
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageData.keyName = e.getMessage();
        }

        return imageData;
    }

    // Devuelve la imagen en base64 o el mensaje de error
    public String convertBitmapToBase64(Bitmap bitmap) {
        String imageBase64 = null;

        try {
            KeyValueModel base64Image = base64FromBitmap(bitmap);
            if (base64Image.value != null) {
                imageBase64 = base64Image.value;
            } else {
                imageBase64 = base64Image.keyName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageBase64;
    }

    public Drawable LoadImageFromWebOperations(String url) {
        try {
            // URL.getContent performs network I/O on the calling thread. Any failure, including a
            // content type that is not a stream, is printed and turns into a null result.
            try (InputStream is = (InputStream) new URL(url).getContent()) {
                Drawable d = Drawable.createFromStream(is, "src name");
                return d;
            }
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            return null;
        }
    }

    /**
     * Behaves like convertBitmapToBase64 with single-line output, but has no error handling: bm
     * must be non-null, and any failure propagates to the caller.
     */
    public String encodeBitmapImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }
}
