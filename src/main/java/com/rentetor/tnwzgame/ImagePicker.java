/*
 * Lets the game pick a picture from the gallery or take one with the camera, crops it to a 320 by
 * 320 square through the system crop activity, saves it as a JPEG and hands the path to OssManager
 * for upload. The flow is a chain of activity results. openGallery or openCamera starts an
 * activity with code PHOTO_TK or PHOTO_PZ, and AppActivity forwards the result to
 * onActivityResult, which calls cutPhoto. The crop result then returns with PHOTO_CLIP to be
 * decoded and saved. State lives in static fields and in the singleton's cutOutUri, so curActivity
 * must be set, and both URIs must still hold when their results arrive.
 */
package com.rentetor.tnwzgame;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 调用系统相机
 */
public class ImagePicker {
    //拍照的图片路径
    private static String FileName = "temp.png";
    /**
     * Prefix for saved file names. Only a non-null id passed to openGallery or openCamera sets it,
     * and it is kept across later calls.
     */
    private static String Uid =  "";
    private static ImagePicker mInstace;
    /**
     * onActivityResult switches on these three request codes to move from picking, to cropping, to
     * saving.
     */
    private static final int PHOTO_TK = 0;  //相册获取头像code
    private static final int PHOTO_PZ = 1;  //拍照获取头像code
    private static final int PHOTO_CLIP = 2;  //截图完成后的code
    /**
     * Where the crop activity writes its output. cutPhoto sets it, and it is read back when
     * PHOTO_CLIP returns on the same singleton instance.
     */
    private Uri cutOutUri;
    /**
     * Camera output location chosen in takePhoto and read back when PHOTO_PZ returns.
     */
    private static Uri outUri;
    /**
     * Request code attached to the camera permission request.
     */
    private final static int PERMISSION_CODE = 123;
    private static String TAG = ImagePicker.class.getSimpleName();
    /**
     * Set by AppActivity.onCreate. Every method here starts activities or reaches files through
     * it.
     */
    public static AppActivity curActivity = null;

    /**
     * Lazily creates the single instance. AppActivity forwards results to this same object, so
     * cutOutUri survives between calls.
     */
    public static ImagePicker getInstance(){
        if (mInstace == null)
            mInstace = new ImagePicker();
        return  mInstace;
    }

    /**
     * Uses ACTION_PICK on external images. The result comes back as PHOTO_TK with the chosen
     * image's URI in data.
     */
    public static void openGallery(String id){
        Log.e(TAG,"openGallery" + id);
        if (null != id)
            Uid = id;
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        //跳转到相册页,等待onActivityResult的回调
        curActivity.startActivityForResult(intent,PHOTO_TK);
    }


    public static void openCamera(String id){
        Log.e(TAG,"openCamera" + id);
        if (null != id)
            Uid = id;
        // Below Android M, checkPermission always reports true. Otherwise, when permission is not
        // granted, this call only requests it and takes no photo.
        if (checkPermission(Manifest.permission.CAMERA)){
            Log.e(TAG,"相机权限已经开启");
            takePhoto();
        }else {
            Log.e(TAG,"相机权限未开启，动态申请权限");
            startRequestPermision(Manifest.permission.CAMERA);
        }
    }

    /**
     * 在onActivityResult中处理回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e(TAG,"onActivityResult" + resultCode);
        // Cancelled or failed results are ignored for all three codes.
        if (resultCode == curActivity.RESULT_OK){
            Bitmap bitmap = null;
            switch (requestCode) {
                case PHOTO_TK:
                    //相册获取
                    Log.e(TAG,"onActivityResult PHOTO_TK");
                    //在此处理选取照片的事件,跳转到下一步剪切图片的事件中去
                    cutPhoto(data.getData());
                    break;
                case PHOTO_PZ:
                    //拍照获取
                    Log.e(TAG,"onActivityResult PHOTO_PZ");
                    // The camera wrote to outUri set in takePhoto, so that URI is cropped instead
                    // of anything in data.
                    cutPhoto(outUri);
                    break;
                case PHOTO_CLIP:
                    //保存图片
                    try (InputStream in = curActivity.getContentResolver().openInputStream(cutOutUri)) {
                        // Reads the cropped file that cutPhoto told the crop activity to write to
                        // cutOutUri; an empty or unreadable one is ignored like a failed result.
                        bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) {
                            Log.e(TAG,"onActivityResult no cropped image");
                            break;
                        }
                        // The bitmap is re-encoded to a new file in the app's external files
                        // directory, and that path is handed to OssManager.
                        String path = saveImage(bitmap);
                        OssManager.getInstance().uploadImage(path);
                    } catch (IOException e) {
                        Log.e(TAG,"onActivityResult ERROR" + e.toString());
                    }
                    break;
            }
        }
    }

    public static void takePhoto(){
        // The camera writes into temp.png; cutPhoto crops it into a file of its own.
        File file = new File(curActivity.getExternalFilesDir(""),FileName);
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // is used with write permission granted. Older versions use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority is the package name plus .LWFileProvider. FileProvider requires it to
            // match a declared provider.
            outUri = FileProvider.getUriForFile(curActivity, curActivity.getApplicationInfo().packageName+".LWFileProvider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }else {
            outUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }
        curActivity.startActivityForResult(intent,PHOTO_PZ);
    }

    /**
     * 裁剪图片功能
     */
    private void cutPhoto(Uri uri){
        // Deletes and recreates the crop output file so it starts empty.
        File file = new File(curActivity.getExternalFilesDir(""),"crop_"+FileName);
        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("createXMLFileException",e1.getMessage());
        }
        Log.e("cutPhotoURI",""+uri);
        Log.e("cutPhotoOUT",""+file);
        // Uses the crop action with extras asking for a 1:1 selection scaled to 320 by 320 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//设置允许裁剪
        intent.putExtra("aspectX", 1);//裁剪的宽、高比例
        intent.putExtra("aspectY", 1);//裁剪的宽、高比例
        intent.putExtra("outputX", 320); //裁剪的宽、高
        intent.putExtra("outputY", 320); //裁剪的宽、高
        // On N and above the output goes through FileProvider. It is also set as ClipData so that
        // the read and write grant flags apply to that URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //针对Android7.0以上版本进行适配
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            String authority = curActivity.getApplicationInfo().packageName+".LWFileProvider";
            cutOutUri = FileProvider.getUriForFile(curActivity, authority, file);
            intent.setClipData(ClipData.newRawUri("output",cutOutUri));
        }else {
            cutOutUri = Uri.parse("file:///"+file.getPath());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutOutUri);
        // With return-data false the crop activity writes to EXTRA_OUTPUT instead of returning a
        // bitmap in the intent, which is why PHOTO_CLIP reads cutOutUri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        //开始裁剪图片，得到结果后跳转到onActivityResult中PHOTO_CLIP事件中进行处理
        curActivity.startActivityForResult(intent,PHOTO_CLIP);
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into the app's external files directory, creating
     * the directory if it is missing. Returns the absolute path, or null when writing throws. A
     * toast shows the target path before the write happens.
     */
    public String saveImage(Bitmap bitmap){
        FileOutputStream fos = null;
        Log.e(TAG,"saveImage");
        String path = curActivity.getExternalFilesDir("").getPath() + "/";

        Log.d(TAG, "saveImage" + path);

        File file = new File(path);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            Log.d(TAG, "未检测到databases文件夹，创建该文件夹" + result);
        }else {
            Log.d(TAG, "改文件夹已经存在");
        }
        String name = getPngName();
        file = new File(file, name);
        Log.e(TAG,file.getAbsolutePath());
        Toast.makeText(curActivity,"保存到"+file.getAbsolutePath(),Toast.LENGTH_LONG).show();
        String filepath = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
            Log.e(TAG,"saveImageBitmap" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return filepath;
    }

    /**
     * Runtime permissions exist only from Android M, so earlier versions count as granted.
     */
    private static boolean checkPermission(String permission){
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(curActivity, permission);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        }
        else result = true;
        return result;
    }

    private static void startRequestPermision( String permission) {
        ActivityCompat.requestPermissions(curActivity, new String[]{permission}, PERMISSION_CODE);
    }
    /**
     * 将icon转为String类型
     */
    public static String convertIconToString(Bitmap bitmap)
    {
        // Encodes the bitmap as lossless PNG, where the quality of 100 has no effect. Returns it
        // as Base64 with the DEFAULT flag, which inserts line breaks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// outputstream
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);

    }

    /**
     * Builds the name from Uid, the last three digits of the current time in milliseconds, and
     * .jpg. For example, Uid "7" at a time ending in 456 gives "7456.jpg".
     */
    private  static String getPngName(){
        long timeStap = System.currentTimeMillis();
        Date d = new Date(timeStap);
        String retdata =  d.getTime()+"";
        String timeStamp = retdata.substring(retdata.length()- 3);
        return Uid + timeStamp + ".jpg";
    }
}
