/*
 * Gives the app's fragments one shared progress dialog, a visibility flag set from outside, and
 * default selection hooks that subclasses override. showProcessDialog and dismissProcessDialog
 * share the dlg field. Show replaces any dialog still held, and dismiss removes it and clears the
 * field. Both methods swallow every exception, so a failed transaction gives the caller no error.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.framgent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import mobi.alriro.lib.activity.ProcessDialog;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class BaseFragment extends Fragment {
    protected ProcessDialog dlg;
    /**
     * Set by the host through setUserVisible. Subclasses read it before they load content.
     */
    public boolean isUserVisible=false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void showProcessDialog(FragmentManager frag) {
        try {
            // A dialog still held is removed first, so dlg never refers to more than one dialog.
            if (dlg != null) {
                FragmentTransaction ft = frag.beginTransaction();
                ft.remove(dlg);
                ft.addToBackStack(null);
                ft.commit();
                dlg = null;
            }
            if (dlg == null) {
                dlg = new ProcessDialog();
                Bundle bundle = new Bundle();
                // The processing message goes in under the "text" argument key.
                bundle.putString("text", getResources().getString(R.string.dlg_processing));
                dlg.setArguments(bundle);
            }
            dlg.show(frag, "process");
        } catch (Exception e) {
        }
    }

    protected void dismissProcessDialog(FragmentManager frag) {
        try {
            if (dlg != null) {
                // dismissAllowingStateLoss lets this run even after the host has saved its state.
                dlg.dismissAllowingStateLoss();
                FragmentTransaction ft = frag.beginTransaction();
                ft.remove(dlg);
                ft.commit();
                dlg = null;
            }
        } catch (Exception e) {

        }
    }

    public boolean isUserVisible() {
        return isUserVisible;
    }

    public void setUserVisible(boolean userVisible) {
        isUserVisible = userVisible;
    }

    /**
     * 获取选中的状态
     */
    public String getSelectState(){
        return "";
    }

    /**
     * 全选
     */
    public void selectAllCheck() {
    }

}
