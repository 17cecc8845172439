// Stand-in for the support library's DialogFragment: shows its view in a Dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        // The fragment is added and moved through its lifecycle at once here, while the support
        // library's commit only schedules the transaction.
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (manager != null) {
            manager.remove(this);
        }
    }

    void setupDialog() {
        dialog = onCreateDialog(null);
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Closed by the user (back key, outside touch): the fragment goes too.
                dismiss();
            }
        });
    }

    void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    void dismissDialog() {
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.setOnDismissListener(null);
            d.dismiss();
        }
    }
}
