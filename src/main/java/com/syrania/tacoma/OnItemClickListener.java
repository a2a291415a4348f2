/*
 * Callback that passes a tapped view and its text label onward.
 */
package com.syrania.tacoma;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, String data);
}
