// Stand-in for the Acp permission library (com.mylhyl.acp): the answer of a permission request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    /** Every permission asked for is granted. */
    void onGranted();

    /** These permissions were refused. */
    void onDenied(List<String> permissions);
}
