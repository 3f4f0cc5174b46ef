// Stand-in for an R8-renamed Helpshift push entry point (support chat is not available here): a Helpshift push is dropped.
package com.helpshift;

import android.content.Context;
import android.content.Intent;

public final class c_2 {
    private c_2() {
    }

    public static void a(Context context, Intent intent) {
    }
}
