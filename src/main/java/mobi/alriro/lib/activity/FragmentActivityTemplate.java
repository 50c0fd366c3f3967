package mobi.alriro.lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * Base of the app's screens: a FragmentActivity that can show and hide the "process" dialog.
 */
public class FragmentActivityTemplate extends FragmentActivity {
    protected ProcessDialog dlg;

    /** Shows the processing dialog; one already shown is replaced. */
    protected void showProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
            }
            dlg = new ProcessDialog();
            Bundle bundle = new Bundle();
            bundle.putString("text", getResources().getString(R.string.dlg_processing));
            dlg.setArguments(bundle);
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    /** Hides the processing dialog; does nothing when none is shown. */
    protected void dismissProcessDialog() {
        if (dlg != null) {
            dlg.dismissAllowingStateLoss();
            dlg = null;
        }
    }
}
