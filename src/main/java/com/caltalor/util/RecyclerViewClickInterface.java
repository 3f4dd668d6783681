/*
 * Click callback carrying the tapped view, its position and a data object.
 */
package com.caltalor.util;

import android.view.View;

public interface RecyclerViewClickInterface {
    void onItemSelected(View view, int position, Object object);
}
