/* Stand-in for AndroidX DialogFragment (androidx.fragment:fragment): AndroidX is served only as AARs whose
   R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric (SDK 35), where
   the platform's android.app.Fragment, under the AndroidX Fragment this extends, still works. The dialog
   part is a platform android.app.Dialog. */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A fragment, added without a container, whose view is shown in a dialog. The dialog is made when the
 * fragment asks for its layout inflater (so it exists in onCreateView), takes the view in
 * onActivityCreated, shows in onStart, hides in onStop and is dismissed with the view. Dismissing the
 * dialog (cancel included) removes the fragment; removing the fragment dismisses the dialog.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    public static final int STYLE_NO_TITLE = 1;

    private int style;
    private int theme;
    private boolean cancelable = true;
    private Dialog dialog;
    private boolean dismissed = true;
    private boolean viewDestroyed;

    public void setStyle(int style, int theme) {
        this.style = style;
        if (theme != 0) {
            this.theme = theme;
        }
    }

    public int getTheme() {
        return theme;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public int show(FragmentTransaction transaction, String tag) {
        dismissed = false;
        transaction.add(this, tag);
        return transaction.commit();
    }

    public void dismiss() {
        dismissInternal(false);
    }

    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    private void dismissInternal(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        viewDestroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        android.app.FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        android.app.FragmentTransaction transaction = manager.beginTransaction().remove(this);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    /** Called when the dialog goes away; unless the fragment is already going, it removes the fragment. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!viewDestroyed) {
            dismissInternal(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dismissed = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissed = true;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // A dialog is made for every instance. AndroidX makes none when showsDialog is false, as
        // it is for a fragment added with a container.
        dialog = onCreateDialog(savedInstanceState);
        if (style == STYLE_NO_TITLE) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved bundle is not used for the dialog here, unlike AndroidX, which restores the
        // dialog's saved state from it.
        super.onActivityCreated(savedInstanceState);
        if (dialog == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(requireActivity());
        dialog.setCancelable(cancelable);
        // No cancel listener is set, so cancelling reaches only onDismiss; AndroidX also sets one
        // and calls onCancel.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }
}
