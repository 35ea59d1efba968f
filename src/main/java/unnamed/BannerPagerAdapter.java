/*
 * Shows a swipeable strip of banner ads in a ViewPager, one inflated page per ad. instantiateItem
 * looks up or inflates the page for a position and keeps it in viewCache. It then loads the image
 * with Glide and wires a tap that opens the ad's link. destroyItem only detaches the view, so a
 * cached page is rebound and reattached when its position comes back. Each page is its own key,
 * which is why isViewFromObject compares the view with the object.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.business.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {


    public static final String KEY_NAME = "name";
    public static final String KEY_IMG = "img";
    public static final String KEY_URL = "url";
    private Context context;
    /**
     * Pages keyed by position; nothing here removes an entry, so each position is inflated at most
     * once and later calls rebind the same view.
     */
    private SparseArray<View> viewCache = new SparseArray();
    private List<Ad> ads;
    private View currentItem;

    public BannerPagerAdapter(Context context, ArrayList<Ad> entries) {
        this.context = context;
        this.ads = entries;
    }

    /**
     * Wraps each path in a new Ad with only the image path set; the tap handler below starts
     * nothing when an ad's link is empty.
     */
    public BannerPagerAdapter(Context context, List<String> entries) {
        this.context = context;
        this.ads = new ArrayList<>();
        for(int i=0;i<entries.size();i++){
            Ad ad = new Ad();
            ad.setImagePath(entries.get(i));
            this.ads.add(ad);
        }
    }


    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Overwritten on every call, so it always holds the most recently instantiated page.
        currentItem = viewCache.get(position);
        final BannerHolder holder;
        if (currentItem == null) {
            currentItem = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            holder = new BannerHolder(currentItem);
            currentItem.setTag(holder);
        } else {
            holder = (BannerHolder) currentItem.getTag();
        }
        String img = ads.get(position).getImagePath();
        String url = ads.get(position).getLink();
        if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
            url = "http://"+url;
        }
        final String name = ads.get(position).getName();
        // Relative image paths are prefixed with ApiConfig.uploadUrl; an empty path shows the
        // default banner drawable, which also serves as Glide's placeholder and error image.
        if (!TextUtils.isEmpty(img)) {
            if(!img.startsWith("http")){
                img = ApiConfig.uploadUrl + "" + img;
            }
            Glide.with(this.context).load(img)
                    .placeholder(R.drawable.img_banner).error(R.drawable.img_banner).into(holder.getImageView());
        } else
            holder.getImageView().setImageResource(R.drawable.img_banner);
        final String urlF = url;
        currentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(urlF)) {
                    // The link and title are sent both as plain extras and as one Bundle under
                    // EXTRA_BUNDLE, so the receiving screen can read either form.
                    Intent intent = new Intent("com.gartenix.biqin.ad");
                    Bundle b = new Bundle();
                    if(!urlF.startsWith("http")) {
                        b.putString("url", "http://"+urlF);
                    }else{
                        b.putString("url", urlF);
                    }
                    b.putString("title",name);
                    intent.putExtras(b);
                    intent.putExtra(AppConstants.IntentActions.EXTRA_BUNDLE, b);
                    // Android requires this flag when startActivity is called from a context that
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        viewCache.put(position, currentItem);
        ((ViewPager) container).addView(currentItem, 0);
        return currentItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No page state is kept across recreation; restoreState likewise ignores what it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    class BannerHolder {
        private View itemView;
        private ImageView imageView;

        private BannerHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Finds the banner ImageView on first use and returns the same view afterwards.
         */
        ImageView getImageView() {
            if (imageView == null)
                imageView = (ImageView) itemView.findViewById(R.id.banner);
            return imageView;
        }
    }

}
