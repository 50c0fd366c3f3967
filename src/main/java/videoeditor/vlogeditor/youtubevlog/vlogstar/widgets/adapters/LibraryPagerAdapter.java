/*
 * Pages a caller-supplied list of views, adding and removing the very same view objects, so each
 * page's key is its view. Until updateData supplies views the count is 0. Titles are two fixed
 * strings, for positions 0 and 1.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class LibraryPagerAdapter extends PagerAdapter {
    private List<View> viewList = new ArrayList<>();
    private List<String> stringList = new ArrayList<>();

    public LibraryPagerAdapter(){
        // Reads the application's static context, which has to be set before this adapter is
        // built.
        Context context = MyMovieApplication.context;
        stringList.add(context.getString(R.string.music_my_movie));
        stringList.add(context.getString(R.string.music_my_music));
    }

    public void updateData(List<View> viewList){
        // Keeps the caller's list itself, so later changes to it need another notify call to take
        // effect.
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stringList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity test works because instantiateItem returns the page view as its key.
        return view == object;
    }
}
