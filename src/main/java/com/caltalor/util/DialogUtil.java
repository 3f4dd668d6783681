/*
 * Shows a titled list dialog. It builds an AlertDialog, shows it, and then replaces its window
 * content with an inflated list layout whose rows come from the string array. Tapping a row
 * dismisses the dialog, tints that row light gray and then passes the tap on to the caller's
 * listener.
 */
package com.caltalor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caltalor.R;

public class DialogUtil {
    public static void showAlertListDialog(Context context,String title,String[] array,AdapterView.OnItemClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // show comes first because AlertDialog installs its own content when it is first shown;
        // setting the window content afterwards keeps the custom view from being replaced.
        alertDialog.show();

        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.alert_list, null);
        TextView textview = view.findViewById(R.id.tv_alert_title);
        ListView listview = view.findViewById(R.id.lv_alert_list);
        textview.setText(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.alert_list_item, R.id.tv_alert_list_itemname, array);
        listview.setAdapter(adapter);

        //为列表设置点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                view.setBackgroundColor(context.getColor(R.color.lightGray));
                listener.onItemClick(parent,view,position,id);
            }
        });
        alertDialog.getWindow().setContentView(view);
    }
}
