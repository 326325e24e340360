/*
 * A viewer that shows one image and closes when tapped. The intent's "image" string is read
 * according to its type. For a URL type it is a path turned into a server URL and loaded through
 * ImageLoader with disk caching. For an image-path type it is a file read through FileUtil. For a
 * bitmap type it is the name of a drawable resource. The drawable named "deblock_ad" also opens
 * DeblockActivity on tap.
 */
package com.jalvitix.carcar.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.blacklist.DeblockActivity;
import com.jalvitix.carcar.util.FileUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class ImageScanerActivity extends Activity {
    static final public String TYPE = "type";
    private ScanImageType imageType;
    String imagePath;
    private ImageView imageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scaner);
        imageView = (ImageView) findViewById(R.id.imageView);
        imagePath = getIntent().getStringExtra("image");
        // An intent without the type extra is treated as a URL.
        int type = getIntent().getIntExtra(TYPE, ScanImageType.URL.getIntType());
        imageType = ScanImageType.getEnumByInt(type);
        if (imageType == ScanImageType.URL) {
            ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(imagePath), imageView,ImageLoaderUtil.ImageOptionsCacheDisk);
        } else if (imageType == ScanImageType.IMAGEPATH) {
            Bitmap bitmap = FileUtil.readImageWithName(imagePath,this);
            imageView.setImageBitmap(bitmap);
        } else if (imageType == ScanImageType.BITMAP) {
            // getIdentifier resolves the name at run time and returns 0 when no drawable has that
            // name.
            int resID = getResources().getIdentifier(imagePath, "drawable", getPackageName());
            imageView.setImageResource(resID);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The type is checked before imagePath, so the name comparison runs only for
                // drawables.
                if (imageType == ScanImageType.BITMAP&&imagePath.equals("deblock_ad")) {
                    //关闭此界面并跳转到解封界面
                    ImageScanerActivity.this.finish();
                    Intent intent = new Intent(ImageScanerActivity.this, DeblockActivity.class);
                    startActivity(intent);
                }else{
                    //关闭此界面
                    ImageScanerActivity.this.finish();
                }
            }
        });
    }

}
