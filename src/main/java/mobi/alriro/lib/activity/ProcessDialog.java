/*
 * Builds a progress dialog in code that the user cannot cancel. onCreate turns off cancelling
 * before the dialog is shown, and onCreateView lays out a spinner and a label side by side,
 * filling the label from the "text" argument that FragmentActivityTemplate.showProcessDialog sets.
 */
package mobi.alriro.lib.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner that the user cannot cancel, showing arguments "text" beside it.
 */
public class ProcessDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps no longer close it, so only an explicit dismiss does.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // This is 16 dp in pixels; at density 2.0 it is 32 px, used around the row and between
        // spinner and label.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setPadding(pad, 0, 0, 0);
        // Without arguments the label stays empty.
        Bundle args = getArguments();
        if (args != null) {
            text.setText(args.getString("text"));
        }
        layout.addView(text);
        return layout;
    }
}
