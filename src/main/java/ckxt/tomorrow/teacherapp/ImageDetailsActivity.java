/*
 * Shows a list of images as a swipeable full-screen pager. The list, the page to open first and an
 * optional member name and order come from the starting intent. onCreate fills the optional
 * header, sets up the pager and its "n/total" counter, and creates the image loader.
 * onPageSelected keeps the counter in step as pages change. The inner adapter builds each page as
 * a zoomable view loaded through the shared helper: a tap closes the activity, and a long press
 * offers to save that page's image.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.common.ImageAsyncHelper;
import ckxt.tomorrow.publiclibrary.common.ZoomImageView;

import java.util.ArrayList;

public class ImageDetailsActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ImageAsyncHelper mImageAsyncHelper;
    private TextView pageText;
    ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_details);
        // The "images" extra is required: its size is read unconditionally below, and the adapter
        // indexes into it for every page.
        imageUrls = getIntent().getStringArrayListExtra("images");
        String memberName = getIntent().getStringExtra("name");
        String memberOrder = getIntent().getStringExtra("order");
        final int imagePosition = getIntent().getIntExtra("image_position", 0);
        TextView name = (TextView) findViewById(R.id.tvName);
        TextView order = (TextView) findViewById(R.id.tvOrder);
        // The header row appears when either extra is present, and each text view inside it is
        // shown only for the value it received, so a name without an order leaves the order view
        // untouched.
        if (memberOrder != null || memberName != null) {
            findViewById(R.id.layout_memberName).setVisibility(View.VISIBLE);
            if(memberOrder != null) {
                order.setVisibility(View.VISIBLE);
                order.setText(memberOrder);
            }
            if(memberName != null) {
                name.setVisibility(View.VISIBLE);
                name.setText(memberName);
            }
        }
        pageText = (TextView) findViewById(R.id.page_text);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imagePosition);
        // The listener is attached after the first setCurrentItem, so the first counter text is
        // set directly on the next line rather than through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // The counter is one-based: opening at position 2 of five images shows "3/5". With a
        // single image the counter is hidden altogether.
        pageText.setText((imagePosition + 1)+ "/" + imageUrls.size());
        pageText.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);

        // instantiateItem uses this helper, so it must be assigned before the pager builds its
        // first page.
        mImageAsyncHelper = new ImageAsyncHelper(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        pageText.setText((currentPage + 1)+ "/" + imageUrls.size());
    }

    /**
     * Each page is a freshly inflated view that also serves as its own key, which is why
     * isViewFromObject compares identity and destroyItem removes that same view from the
     * container.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String uri = imageUrls.get(position);
            View view = View.inflate(ImageDetailsActivity.this, R.layout.zoom_image_layout, null);
            ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            mImageAsyncHelper.display(zoomImageView, uri);
            // The tag carries the URL so the long-press handler reads the URL of the page that was
            // pressed.
            zoomImageView.setTag(uri);
            zoomImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // 长按保存图片
            zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try {
                        ZoomImageView iv = (ZoomImageView) v;
                        final String uri = (String) iv.getTag();
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ImageDetailsActivity.this);
                        dlgBuilder.create();
                        CharSequence[] items = new CharSequence[]{"保存到本地","取消"};
                        dlgBuilder.setItems(items,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 saves the image at this page's URL through the helper;
                                // item 1, or any other index, only dismisses the dialog.
                                switch(which) {
                                    case 0:
                                        mImageAsyncHelper.saveBitmap(uri);
                                        break;
                                    case 1:
                                    default:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        dlgBuilder.show();
                    } catch (Exception e) {
                        // Any exception while building or showing the dialog is logged, and the
                        // press is still reported as handled.
                        Log.e("", e.toString());
                    }
                    // Returning true consumes the long press, so the click listener that closes
                    // the viewer does not also fire when the finger lifts.
                    return true;
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
