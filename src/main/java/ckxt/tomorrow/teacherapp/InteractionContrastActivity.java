/*
 * Shows up to four answer images, each with a name, for side-by-side comparison, from a flat list
 * of URL/name pairs. Rotate buttons turn the shown bitmap by 90 degrees and post a message so the
 * handler flips that view's scale type. Tapping an image leads to the multi-topic explanation
 * screen. If nothing was rotated, it opens at once; otherwise every shown bitmap is saved and
 * uploaded, each returned URL replaces its entry in the list, and the screen opens when all
 * uploads of the current round succeed. The fields rotated, round, uploadCount and tappedIndex
 * carry this state between the click handlers and the upload callbacks.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.ImageOutputHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.entity.FileUrlEntity;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.whiteboard.SlateView;

import java.util.ArrayList;
import java.util.Date;

public class InteractionContrastActivity extends Activity {
    private Context mContext;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    /**
     * Pairs from the "list" extra: even indices hold image URLs and odd indices the matching
     * names. After uploads the URL entries are replaced in place.
     */
    private ArrayList<String> mContrastList=new ArrayList<>();
    private ArrayList<String> mContrastListbackups=new ArrayList<>();
    private ImageView textrotate1;
    private ImageView textrotate2;
    private ImageView textrotate3;
    private ImageView textrotate4;
    private ImageView imageView;
    private SlateView mSlateView;
    Bitmap bitmap=null;
    String name1=null;
    String newurl=null;
    FileUrlEntity fileUrlEntity;
    /**
     * Only ever set to 1, by any rotate button, so after one rotation every image tap goes through
     * the upload path.
     */
    int rotated=0;//旋转识别
    /**
     * Starts at 1 and grows by 2 for each successful upload in a round; jump() fires once it
     * exceeds the list size.
     */
    int uploadCount=1;//计数
    /**
     * Grows by 1 each time an upload round starts; callbacks from an earlier round are ignored.
     */
    int round=0;
    /**
     * List index, as a string, of the tapped image's URL ("0", "2", "4" or "6"); it is forwarded
     * as the "sum" extra.
     */
    String tappedIndex;
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the
     * main looper.
     */
    MyHandler myHandler = new MyHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_contrast);
        mContext=this;
        imageView1=(ImageView) findViewById(R.id.image1);
        imageView2=(ImageView) findViewById(R.id.image2);
        imageView3=(ImageView) findViewById(R.id.image3);
        imageView4=(ImageView) findViewById(R.id.image4);
        textView1=(TextView) findViewById(R.id.text_name1);
        textView2=(TextView) findViewById(R.id.text_name2);
        textView3=(TextView) findViewById(R.id.text_name3);
        textView4=(TextView) findViewById(R.id.text_name4);
        textrotate1=(ImageView) findViewById(R.id.text_rotate1);
        textrotate2=(ImageView) findViewById(R.id.text_rotate2);
        textrotate3=(ImageView) findViewById(R.id.text_rotate3);
        textrotate4=(ImageView) findViewById(R.id.text_rotate4);
        // The list must hold at least four entries, because indices 0 to 3 are read
        // unconditionally below.
        mContrastList=(ArrayList<String>) getIntent().getSerializableExtra("list");
        mContrastListbackups=(ArrayList<String>) getIntent().getSerializableExtra("list");
        final ImageAsyncHelper imageAsyncHelper = new ImageAsyncHelper(this);

        imageAsyncHelper.display(imageView1, mContrastList.get(0).toString());
        textView1.setText(mContrastList.get(1).toString());

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedIndex="0";
                addimage();
            }
        });
        textrotate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotated=1;
                // The cast needs the view to hold a BitmapDrawable, that is, an image already
                // loaded. Each press rotates whatever is currently shown by another 90 degrees,
                // records the view in imageView and posts message 1, so the handler changes its
                // scale type on a later pass of the main loop.
                Bitmap bm=((BitmapDrawable)imageView1.getDrawable()).getBitmap();
                Bitmap mm= toturn(bm);
                imageView1.setImageBitmap(mm);
                imageView=(ImageView)findViewById(R.id.image1);
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
            }
        });
        imageAsyncHelper.display(imageView2, mContrastList.get(2).toString());
        textView2.setText(mContrastList.get(3).toString());

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedIndex="2";
                addimage();
            }
        });
        textrotate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotated=1;
                Bitmap bm=((BitmapDrawable)imageView2.getDrawable()).getBitmap();
                Bitmap mm= toturn(bm);
                imageView2.setImageBitmap(mm);
                imageView=(ImageView)findViewById(R.id.image2);
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);

            }
        });if(mContrastList.size()>4) {
            // The third pair and its rotate button are used only when the list has more than four
            // entries.
            imageAsyncHelper.display(imageView3, mContrastList.get(4).toString());
            textView3.setText(mContrastList.get(5).toString());
            textrotate3.setVisibility(View.VISIBLE);

            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedIndex="4";
                    addimage();
                }
            });
            textrotate3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotated=1;
                    Bitmap bm=((BitmapDrawable)imageView3.getDrawable()).getBitmap();
                    Bitmap mm= toturn(bm);
                    imageView3.setImageBitmap(mm);
                    imageView=(ImageView)findViewById(R.id.image3);
                    Message message = new Message();
                    message.what = 1;
                    myHandler.sendMessage(message);

                }
            });
        }if(mContrastList.size()>6) {
        // Likewise, the fourth pair and its rotate button are used only when the list has more
        // than six entries.
        imageAsyncHelper.display(imageView4, mContrastList.get(6).toString());
        textView4.setText(mContrastList.get(7).toString());
        textrotate4.setVisibility(View.VISIBLE);

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedIndex="6";
                addimage();
            }
        });
        textrotate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotated=1;
                Bitmap bm=((BitmapDrawable)imageView4.getDrawable()).getBitmap();
                Bitmap mm= toturn(bm);
                imageView4.setImageBitmap(mm);
                imageView=(ImageView)findViewById(R.id.image4);
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);

            }
        });
    }

    }

    /**
     * 跳转到多主体讨论讲解
     */
    private void jump() {
        Intent intent = new Intent();
        intent.setClass(this,InteractionMultiTopicExplanationActivity.class);
        // After an upload round, mContrastList holds the new URLs at the even indices, so the next
        // screen receives the rotated images.
        intent.putExtra("sum",tappedIndex);
         intent.putStringArrayListExtra("list", mContrastList);
        startActivity(intent);
        // Reset so that a later upload round counts from 1 again.
        uploadCount=1;
    }
    /*
     * 添加图片
     * */
    private void addimage() {
        if(rotated==0){
            jump();
        }else{
            uploadCount=1;
            round++;
            // Every shown image is uploaded again, rotated or not, using the bitmap currently
            // displayed. Each call passes the list index of its URL so that its callback replaces
            // that entry.
            Bitmap bm=((BitmapDrawable)imageView1.getDrawable()).getBitmap();
            preservation(bm,0);
            Bitmap bm1=((BitmapDrawable)imageView2.getDrawable()).getBitmap();
            preservation(bm1,2);
            if(mContrastList.size()>4) {
                Bitmap bm2=((BitmapDrawable)imageView3.getDrawable()).getBitmap();
                preservation(bm2,4);
            }
            if(mContrastList.size()>6) {
                Bitmap bm3=((BitmapDrawable)imageView4.getDrawable()).getBitmap();
                preservation(bm3,6);
            }
        }
    }
    /*
    * 图片上传
    * */
    private void preservation(Bitmap bitmap,final int num) {

        // The file is named after the current millisecond and the answer's list index, so answers
        // saved in the same millisecond keep files of their own.
        String filePath = CKApplication.ImagePath + new Date().getTime() + "_" + num + ".png";
        // The bitmap is first written as a PNG file, and the upload is then started from that
        // path.
        ImageOutputHelper.saveBitmap(bitmap, filePath);
        // The round is captured at call time; if another tap starts a new round, the result of
        // this upload is dropped.
        final int myRound=round;
        BaseInfoInterface.uploadImage(filePath, new WebInterfaceGetResult(this) {
            @Override
            protected void onSuccess(WebInterfaceResult result) {
                if(myRound!=round){
                    return;
                }
                fileUrlEntity = result.ResultObject(FileUrlEntity.class);
                newurl=fileUrlEntity.url;
                // Removing and then adding at the same index keeps the new URL in its even slot,
                // so the names at odd indices stay paired with their images.
                mContrastList.remove(num);
                mContrastList.add(num, newurl);
                // Successes may arrive in any order; whichever one completes the count triggers
                // jump().
                uploadCount=uploadCount+2;
                // With 8 entries, four uploads take uploadCount from 1 to 9 > 8. With 4 entries,
                // two uploads take it to 5 > 4.
                if(uploadCount>mContrastList.size()){
                    jump();
                }
            }
            @Override
            protected void onFailure(int code, String errInfo) {
                // uploadCount is not advanced here, so after any failed upload jump() is never
                // reached in this round.
                ToastMsg.show("图片上传失败，原因：" + errInfo);
            }
        });
    }
    /**
     * 图片长按保存,以及点击放大
     */
    private void getImageDetails(String imgPath, String name, String order) {
        // Opens the single-image viewer with a one-element list at position 0. A non-null name or
        // order makes that viewer's header row visible.
        Intent intent = new Intent(mContext, ImageDetailsActivity.class);
        ArrayList<String> array = new ArrayList<>();
        array.add(imgPath);
        intent.putExtra("images", array);
        intent.putExtra("name", name);
        intent.putExtra("order", order);
        intent.putExtra("image_position", 0);
        mContext.startActivity(intent);
    }
    /**
     * 图片旋转
     */
    public Bitmap toturn(Bitmap img) {
        Matrix matrix = new Matrix();
        // A positive angle turns the image clockwise on screen. Width and height swap, so a
        // 400x300 bitmap becomes 300x400, and four presses bring the original orientation back.
        // Passing true filters the result for smoother edges.
        matrix.postRotate(90);
        int width = img.getWidth();
        int height = img.getHeight();
        return Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
    }
    /**
     * 图片显示
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1) {

                // Only CENTER_CROP and CENTER_INSIDE are swapped for each other; a view with any
                // other scale type is left as it is.
                if(imageView.getScaleType().equals(ImageView.ScaleType.CENTER_CROP)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else if(imageView.getScaleType().equals(ImageView.ScaleType.CENTER_INSIDE)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }

}
