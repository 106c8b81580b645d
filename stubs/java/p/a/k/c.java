// Stand-in for the support library's alert dialog and its builder: hands on to the platform's AlertDialog.
package p.a.k;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class c extends AlertDialog {

    public c(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        private View view;

        public a(Context context) {
            this.context = context;
        }

        // Sets the dialog's view
        public a b(View view) {
            this.view = view;
            return this;
        }

        // Creates the dialog
        public c a() {
            c dialog = new c(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
