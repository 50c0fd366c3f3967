/*
 * Fragment that only inflates the fragment_find_photo layout and adds no behaviour beyond what
 * BaseFragment provides.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.framgent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class FindPhotoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_photo, container, false);
    }
}
