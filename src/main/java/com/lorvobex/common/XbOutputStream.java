/*
 * Wraps an OutputStream to write a compact binary layout: single bytes, zero-terminated UTF-8
 * strings, big-endian 4- and 8-byte integers, and raw file contents. Each instance write method
 * returns the number of bytes it wrote, so a caller can add up section lengths. Static helpers
 * write the same 4-byte integers and file copies to any given stream. processImageFiles works on
 * its own: it turns image paths into files rotated upright from EXIF and shrunk to 560 pixels wide
 * as JPEG, leaving small images untouched.
 */
package com.lorvobex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 自定义输出流
 */

public class XbOutputStream {
    /**
     * 文件分割符标识 0
     */
    public static final int SPLIT = 0;
    /**
     * 分割符后字节数，索引文件字节数
     */
    public static final int INDEX_LEN = 4;
    /**
     * 编码格式,支持中文，字符串后面有一个终结的分割符
     */
    public static final String CHARSET = "UTF-8";
    /**
     * 文件类型 1-图片
     */
    public static final int FILE_TYPE_IMAGE = 1;

    //压缩目标宽度
    public final static int TARGET_RESIZED_WIDTH = 560;

    //压缩目标高度
    public final static int TARGET_RESIZED_HEIGHT = 0;

    //目标图片压缩质量80%
    public final static int TARGET_CROMPRESS_QUALITY = 80;

    /**
     * The wrapped stream; every instance write goes straight to it, and close closes it.
     */
    private OutputStream os;
    /**
     * Chunk size for file copies, so each read pass moves at most 8192 bytes.
     */
    public final static int BUF_SIZE = 8192;

    public XbOutputStream(OutputStream os) {
        this.os = os;
    }

    /**
     * Writes one byte, 1 for true and 0 for false.
     */
    public int writeBoolean(boolean b) throws IOException {
        int v = b ? 1 : 0;
        os.write(v);
        return 1;
    }

    public int writeStringSp(String s) throws IOException {
        // The returned count is in encoded bytes, not characters: "a中" encodes to 4 bytes, so 5 is
        // returned with the terminator.
        byte[] data = s.getBytes(CHARSET);
        os.write(data);
        // The trailing 0 byte marks where the string ends, so no length prefix is written.
        os.write(SPLIT);
        return data.length + 1;
    }

    /**
     * Writes only the low 32 bits, most significant byte first, and drops any higher bits, so
     * 0x1234567890L comes out as 34 56 78 90.
     */
    public int writeLong32(long v) throws IOException {
        os.write(((int) ((v & 0xFF000000L) >>> 24)));
        os.write(((int) ((v & 0x00FF0000) >>> 16)));
        os.write(((int) ((v & 0x0000FF00) >>> 8)));
        os.write(((int) ((v & 0x000000FF) >>> 0)));
        return 4;
    }

    public int writeLong64(long v) throws IOException {
        // All eight bytes go out big-endian, so 0x0102030405060708L is written as 01 through 08 in
        // that order.
        os.write(((int) ((v & 0xFF00000000000000L) >>> 56)));
        os.write(((int) ((v & 0x00FF000000000000L) >>> 48)));
        os.write(((int) ((v & 0x0000FF0000000000L) >>> 40)));
        os.write(((int) ((v & 0x000000FF00000000L) >>> 32)));
        os.write(((int) ((v & 0xFF000000L) >>> 24)));
        os.write(((int) ((v & 0x00FF0000) >>> 16)));
        os.write(((int) ((v & 0x0000FF00) >>> 8)));
        os.write(((int) ((v & 0x000000FF) >>> 0)));
        return 8;
    }

    public int writeInt8(int v) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so 300 is written as 44.
        os.write(v);
        return 1;
    }

    /**
     * Copies the whole file in chunks of up to BUF_SIZE and returns the number of bytes copied,
     * which equals the file length once the read finishes.
     */
    public int writeFile(File f) throws IOException {
        int len = 0;
        FileInputStream fis = new FileInputStream(f);
        byte[] bs = new byte[BUF_SIZE];
        int c = 0;
        while ((c = fis.read(bs)) != -1) {
            os.write(bs, 0, c);
            len += (c);
        }
        fis.close();
        return len;
    }


    /**
     * 写入多个文件
     *
     * @param files 待输出的文件列表
     * @return 该输出文件总长度
     * @throws IOException
     */
    public int writeFiles(ArrayList<File> files) throws IOException {
        int len = 0;
        byte[] bs = new byte[BUF_SIZE];
        FileInputStream fis;
        int c;
        // Files are written back to back with nothing between them, so their boundaries are not
        // recorded in the output. The return value is the sum of all bytes copied.
        for (File f : files) {
            fis = new FileInputStream(f);
            while ((c = fis.read(bs)) != -1) {
                os.write(bs, 0, c);
                len += (c);
            }
            fis.close();
        }
        return len;
    }


    public void close() throws IOException {
        // Does nothing when no stream was given.
        if (os != null) {
            os.close();
        }
    }

    /**
     * Write a long value ( which be limited to 4-bytes  length ) to
     * <code>OutputStream</code>.
     *
     * @param value The long value will be write out.
     * @param index The index represented to the position in the OutputStream
     *              now.
     * @param ops   The OutputStream.
     * @return The index represented to the next position at OutputStream.
     * @throws Exception
     */
    public static long writeLong(long value, long index, OutputStream ops)
            throws Exception {
        // Uses the same 4-byte big-endian layout as writeLong32.
        ops.write(((int) ((value & 0xFF000000L) >>> 24)));
        ops.write(((int) ((value & 0x00FF0000) >>> 16)));
        ops.write(((int) ((value & 0x0000FF00) >>> 8)));
        ops.write(((int) ((value & 0x000000FF) >>> 0)));
        // Advances the caller's running position by INDEX_LEN, so 10 becomes 14.
        index += INDEX_LEN;
        return index;
    }

    /**
     * 将文件内容输出到<code>OutputStream</code>中
     *
     * @param file     The file will be written totally.
     * @param ops      The OutputStream.
     * @throws Exception
     */
    public static void writeFile(File file, OutputStream ops) throws Exception {
        // Static counterpart of the instance writeFile, except that it does not count bytes.
        FileInputStream fis = new FileInputStream(file);
        byte[] bs = new byte[BUF_SIZE];
        int c = 0;
        while ((c = fis.read(bs)) != -1) {
            ops.write(bs, 0, c);
        }
        fis.close();
    }


    /**
     * 1 从文件的exif捕获图像的方向
     * 2 判断是否需要将图片压缩及压缩尺寸
     * 3 计算压缩后的尺寸
     * 4 计算需要的旋转角度,即计算matrix
     * 5 通过matrix取出需要的Bitmap
     * 6 将Bitmap写入文件
     *
     * @param imgPaths 图片路径队列
     * @return 处理好的图片文件
     */
    public static ArrayList<File> processImageFiles(ArrayList<String> imgPaths) {
        ArrayList<File> retFiles = new ArrayList<>(imgPaths.size());
        int iRotate, iOrientation, iImageWidth, iImageHeight, iSrcWidth;
        FileInputStream inputStream;
        FileOutputStream fos;
        ExifInterface exifInterface;
        int iSampleSize;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // One Options object and one Matrix are shared by all images, which is why inSampleSize is
        // set and the matrix is reset on each pass.
        options.inJustDecodeBounds = false;
        File f;
        Bitmap bitmap;
        String intheFileName;
        Matrix matrix = new Matrix();
        for (String imgPath : imgPaths) {
            // 读取文件attr
            try {
                exifInterface = new ExifInterface(imgPath);
            } catch (IOException e) {
                // A failure to read EXIF, open the file, decode it or open the output uses break,
                // which ends the whole loop. Later paths are not processed, and the returned list
                // is shorter than imgPaths.
                break;
            }
            iOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            iImageWidth = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_WIDTH, 0);
            iImageHeight = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_LENGTH, 0);

            iRotate = 0;
            // For 90 and 270 degree orientations the image is stored on its side, so the stored
            // height becomes the width that matters.
            iSrcWidth = iImageWidth;

            switch (iOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    iRotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    iRotate = 90;
                    iSrcWidth = iImageHeight;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    iRotate = 270;
                    iSrcWidth = iImageHeight;
                    break;
                default:
                    break;
            }

            // 如果文件宽度小于目标宽度，则保持原样 不用做缩放和旋转
            if (iSrcWidth <= TARGET_RESIZED_WIDTH) {
                // An image whose shown width is at most 560, or whose EXIF gives no width (read as
                // 0), is returned as its original file without rotation.
                retFiles.add(new File(imgPath));
                continue;
            }

            // 取得指定大小的缩略图
            int iSampleLimit = iSrcWidth / TARGET_RESIZED_WIDTH; // 设置图片取样的倍率
            // 取不超过倍率的最大2的幂
            iSampleSize = 1;
            // Finds the largest power of two not above width / 560. For width 3000 the limit
            // starts at 5, then becomes 2 with size 2, then 1 with size 4, so the image decodes
            // about 750 pixels wide.
            while (iSampleLimit / 2 > 0) {
                iSampleLimit /= 2;
                iSampleSize *= 2;
            }
            options.inSampleSize = iSampleSize;
            try {
                inputStream = new FileInputStream(new File(imgPath));
            } catch (FileNotFoundException e) {
                break;
            }
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                break;
            }

            // 重新以像素为单位，获取缩略图的实际尺寸
            if (iOrientation == ExifInterface.ORIENTATION_ROTATE_90 || iOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // The decoder may round the sampled size, so the width is read again from the
                // bitmap, still swapped for sideways images.
                iSrcWidth = bitmap.getHeight();
            } else {
                iSrcWidth = bitmap.getWidth();
            }

            // 设置matrix
            matrix.reset();
            if (iRotate != 0) {
                matrix.postRotate(iRotate);
            }
            //如果做过取样 或 尺寸大于目标尺寸就要进行缩放
            if (iSampleSize > 1 || iSrcWidth > TARGET_RESIZED_WIDTH) {
                // Scales uniformly by 560 over the shown width after rotating. In the 750-pixel
                // example the ratio is about 0.747, which gives a result 560 pixels wide.
                float fRatio = TARGET_RESIZED_WIDTH
                        / ((float) iSrcWidth);
                matrix.postScale(fRatio, fRatio);
            }
            // 创建旋转后的位图
            Bitmap res = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            // createBitmap can return the source itself when the matrix changes nothing, so the
            // source is recycled only when a new bitmap was made.
            if (res != null && !res.equals(bitmap)) {
                bitmap.recycle();
                bitmap = res;
            }

            // 生成缩略图文件路径
            intheFileName = imgPath + ".thu";

            // The output sits beside the source with ".thu" appended, overwriting any earlier file
            // of that name.
            f = new File(intheFileName);
            try {
                fos = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                break;
            }
            if (bitmap.compress(Bitmap.CompressFormat.JPEG,
                    TARGET_CROMPRESS_QUALITY, fos)) {
                // The file is added only when JPEG encoding at quality 80 succeeds; otherwise that
                // path is dropped and the loop moves on.
                retFiles.add(f);
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return retFiles;
    }
}
