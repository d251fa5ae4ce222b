package com.cocos.game.common_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.engine.CropFileEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

//头像裁剪引擎: 把图片裁成居中的正方形, 写到给定的目标 Uri, 再按相册读取裁剪结果的方式交回
public class ImageCropEngine implements CropFileEngine {

    private final Context context;

    public ImageCropEngine(Context context) {
        this.context = context;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        Intent result = new Intent();
        int resultCode;
        try {
            Bitmap source;
            try (InputStream in = context.getContentResolver().openInputStream(srcUri)) {
                source = BitmapFactory.decodeStream(in);
            }
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            try (OutputStream out = context.getContentResolver().openOutputStream(destinationUri)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
            result.putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, side);
            result.putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, side);
            result.putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f);
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            Log.e("==takephoto==", "裁剪失败: " + e);
            result.putExtra(Crop.EXTRA_ERROR, e);
            resultCode = Crop.RESULT_CROP_ERROR;
        }
        fragment.onActivityResult(requestCode, resultCode, result);
    }
}
