/*
 * Bottom bar with two horizontal lists, one of background styles and one of background colours. A
 * pick in either list refreshes the other list's adapter, then forwards the chosen resource to a
 * single outside listener. When built, each list scrolls to its adapter's static seletPos, so an
 * earlier selection is in view when the bar is created again. Picks reach the host only after
 * setResListener has been called.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.resource.WBRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.BackgroundColorAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.BackgroundStyleAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.OnClickResListener;

public class BackgroundBar extends FrameLayout {

    private BackgroundStyleAdapter styleAdapter;
    private BackgroundColorAdapter colorAdapter;
    private RecyclerView recyclerStyle;
    private RecyclerView recyclerColor;

    public BackgroundBar(@NonNull Context context) {
        super(context, null);
        initLayout(context);
    }

    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_background_bar, this, true);

        recyclerStyle = findViewById(R.id.recycler_style);
        recyclerColor = findViewById(R.id.recycler_color);

        styleAdapter = new BackgroundStyleAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerStyle.setLayoutManager(layoutManager);
        recyclerStyle.setAdapter(styleAdapter);

        colorAdapter = new BackgroundColorAdapter(context);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerColor.setLayoutManager(layoutManager1);
        recyclerColor.setAdapter(colorAdapter);

        // seletPos is static, so it is shared by every bar instance. -1 means nothing has been
        // selected, and scrolling is skipped.
        if (BackgroundColorAdapter.seletPos != -1) {
            recyclerColor.scrollToPosition(BackgroundColorAdapter.seletPos);
        }
        if (BackgroundStyleAdapter.seletPos != -1) {
            recyclerStyle.scrollToPosition(BackgroundStyleAdapter.seletPos);
        }
    }

    /**
     * Each wrapper calls updata on the opposite adapter before calling resListener. resListener is
     * called without a null check.
     */
    public void setResListener(final OnClickResListener resListener) {
        colorAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                styleAdapter.updata();
                resListener.onClick(res);
            }
        });
        styleAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                colorAdapter.updata();
                resListener.onClick(res);
            }
        });
    }

    /**
     * Only the back button gets this listener; the lists are untouched.
     */
    public void setOnClik(View.OnClickListener listener) {
        findViewById(R.id.btn_back).setOnClickListener(listener);
    }
}
