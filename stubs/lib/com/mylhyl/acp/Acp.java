// Stand-in for the Acp permission library (com.mylhyl.acp): checks and asks for runtime permissions.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * request(options, listener): if every permission is held, onGranted(); else, from a
 * FragmentActivity, asks the user for the missing ones (through a fragment without a view that
 * gets the answer) and reports onGranted() or onDenied(refused), showing the denied message then.
 * With no activity to ask from, reports onDenied(missing).
 */
public class Acp {

    private static final int REQUEST_CODE = 0x5A;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /**
     * With a context that is not a FragmentActivity, the missing permissions are reported denied
     * at once here; the library asks through an activity of its own from any context.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = missing(context, options);
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.options = options;
            fragment.listener = listener;
            fragment.missing = missing.toArray(new String[0]);
            // a screen may ask while its fragments are being added: the request goes out once attached
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "acp").commitAllowingStateLoss();
        } else {
            listener.onDenied(missing);
        }
    }

    /** The permissions of options that are not held. */
    static List<String> missing(Context context, AcpOptions options) {
        List<String> missing = new ArrayList<>();
        for (String p : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** Asks for the permissions and passes the user's answer on, then removes itself. */
    public static class RequestFragment extends Fragment {
        AcpOptions options;
        AcpListener listener;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<String> denied = missing(getActivity(), options);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                if (options.getDeniedMessage() != null) {
                    // This shows a toast here; the library shows a dialog with the denied message
                    // and a way to the settings.
                    Toast.makeText(getActivity(), options.getDeniedMessage(), Toast.LENGTH_LONG).show();
                }
                listener.onDenied(denied);
            }
        }
    }
}
