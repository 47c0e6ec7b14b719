package my.altetia.altetia.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The language picker dialog. refreshApp tells the owner, when the dialog stops, whether the app
 * must restart in the new language.
 */
public class LangDialog extends Dialog {

    public boolean refreshApp = false;

    public LangDialog(Context context) {
        super(context);
    }

    /**
     * Safe to call from any thread: Dialog.dismiss posts itself to the dialog's own thread.
     */
    public void dismissNow(boolean refresh) {
        refreshApp = refresh;
        dismiss();
    }
}
