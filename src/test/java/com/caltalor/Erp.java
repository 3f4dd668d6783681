/*
 * Helpers the ERP screen tests share. signIn writes three preference entries as JSON text for the
 * screens to parse, and start builds a screen with the extras the host passes. rows, click, pick
 * and dialog let queued work settle, then read and drive the shown lists and dialogs. offline
 * sends every request made through the default proxy selector to a port that was just closed. post
 * asks the test server directly, and orders and order build on it to read back the server's state.
 */
package com.caltalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.bean.Identify;
import com.caltalor.util.Constant;
import com.caltalor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** What the ERP screens' tests share: the stored ERP sign-in, the extras, lists and dialogs. */
public class Erp {

    static {
        // The static block runs once when Erp is first loaded, so a test that only uses Erp still
        // has the server port in place before any Constant URL is read.
        TestApp.SERVER.getPort(); // the server stand-in's addresses before Constant is read
    }

    /** Stores the ERP sign-in as the screens read it (nothing in the app signs in to the ERP). */
    public static void signIn(String uid, String accountid, boolean autosubmit, String productsJson) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The values are put into the JSON without escaping, so they must hold no quotes or
        // backslashes. The token is always "tok-" plus the uid, for example erp-u1 gives
        // tok-erp-u1, which is what orders sends.
        SharedPreferencesUtil.save(context, "user", "{\"data\":{\"user\":{\"uid\":\"" + uid + "\",\"token\":\"tok-" + uid + "\"}}}");
        SharedPreferencesUtil.save(context, "account", "{\"accountid\":\"" + accountid + "\"}");
        // autosubmit goes in as a JSON boolean literal and productsJson as a raw JSON array, so
        // the caller must pass valid array text.
        SharedPreferencesUtil.save(context, "accountdetailinfo", "{\"data\":{\"setting\":{\"ispadautosubmit\":" + autosubmit
                + "},\"products\":" + productsJson + "}}");
    }

    /** acc1 (erp-u1): auto-submit off, products 白菜 and 萝卜. */
    public static void signInAcc1() {
        // Both products share group g1 but have different categories.
        signIn("erp-u1", "acc1", false, "[{\"productid\":\"p1\",\"name\":\"白菜\",\"categoryid\":\"c1\",\"groupid\":\"g1\"},"
                + "{\"productid\":\"p2\",\"name\":\"萝卜\",\"categoryid\":\"c2\",\"groupid\":\"g1\"}]");
    }

    public static Identify farmer(String uid, String name) {
        // Gson fills Identify from data.shichanguser with uid and user_name; staff below does the
        // same from data.shichangstaff with staffuid and name. The same no-escaping rule holds for
        // both.
        return new Gson().fromJson("{\"data\":{\"shichanguser\":{\"uid\":\"" + uid + "\",\"user_name\":\"" + name + "\"}}}", Identify.class);
    }

    public static Identify staff(String staffuid, String name) {
        return new Gson().fromJson("{\"data\":{\"shichangstaff\":{\"staffuid\":\"" + staffuid + "\",\"name\":\"" + name + "\"}}}", Identify.class);
    }

    /** Starts the screen as the host does, with the identify and weight extras. */
    public static <T extends Activity> T start(Class<T> type, Identify identify, String weight) {
        return start(type, identify, weight, null);
    }

    /** Starts the screen as the host does, with the identify, weight and item extras. */
    public static <T extends Activity> T start(Class<T> type, Identify identify, String weight, Serializable item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // item is put even when null, while weight is put only when given, so hasExtra("weight")
        // is false on a screen started with no weight.
        intent.putExtra("item", item);
        intent.putExtra("identify", identify);
        if (weight != null) {
            intent.putExtra("weight", weight);
        }
        // setup takes the activity through create, start and resume to visible, so the screen's
        // start-up work is done when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What each shown row of a list says, one string a row. */
    public static List<String> rows(RecyclerView list) {
        // The condition is always true, so the call is made only for its settling step before the
        // rows are read.
        TestApp.waitFor(() -> true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are read; rows scrolled out of view are not in the
            // result.
            rows.add(TestApp.screen(list.getChildAt(i)));
        }
        return rows;
    }

    /** Clicks the view of the given id in the first shown row whose text holds the given words. */
    public static void click(RecyclerView list, String words, int id) {
        TestApp.waitFor(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.screen(row).contains(words)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                TestApp.waitFor(() -> true);
                return;
            }
        }
        // The error lists the text of every shown row, so a failure shows what the list held
        // instead.
        throw new AssertionError("no row with " + words + " in " + rows(list));
    }

    /** Picks a row of the list dialog that DialogUtil shows. */
    public static void pick(int position) {
        TestApp.waitFor(() -> true);
        // The latest dialog must be the list dialog; if another dialog was shown after it,
        // findViewById finds no list there.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_alert_list);
        shadowOf(list).performItemClick(position);
        TestApp.waitFor(() -> true);
    }

    /**
     * Closes the dialogs still shown. The screens dismiss their result dialog from a thread 3 s
     * later; a dialog dismissed after its test ended would break the next test's main looper.
     */
    public static void closeDialogs() {
        // Each dialog still shown is dismissed now, on the test's own thread, before the test
        // ends.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** The message of the latest dialog, or null when none was shown. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must have a dialog_message TextView; a dialog without one makes this
        // line throw.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Runs the action with the network down: what the app asks meanwhile goes to a closed port. */
    public static <T> T offline(Supplier<T> action) throws IOException {
        // Binding to port 0 on loopback takes a free port, and closing the socket at once leaves a
        // port that refuses connections.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        // Every URI is given this HTTP proxy, so any client that asks the default ProxySelector
        // fails to connect while the action runs.
        Proxy closed = new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress());
        ProxySelector was = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(closed);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            return action.get();
        } finally {
            // The previous selector is restored even when the action throws, so later requests
            // reach the server again.
            ProxySelector.setDefault(was);
        }
    }

    /** Asks the server stand-in directly, as the ERP's other clients would. */
    public static JsonObject post(String url, String json) throws IOException {
        // Each call makes a new OkHttpClient that uses the default proxy selector, so post called
        // inside offline fails as well. The whole reply body is read, and it must be a JSON object
        // or getAsJsonObject throws.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** The orders of acc1 not yet done, as the server holds them now (asked as erp-u1). */
    public static List<JsonObject> orders() throws IOException {
        // The uid, token and accountid are the values signInAcc1 stores, so the server sees the
        // same user as the screens.
        JsonObject reply = post(Constant.XIAOGONG_ORDERS_QUERY_OFCHUPI1, "{\"uid\":\"erp-u1\",\"token\":\"tok-erp-u1\",\"accountid\":\"acc1\"}");
        List<JsonObject> orders = new ArrayList<>();
        // The reply must hold data.orders as an array; any other shape throws.
        for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("orders")) {
            orders.add(e.getAsJsonObject());
        }
        return orders;
    }

    public static JsonObject order(String orderid) throws IOException {
        // Each call asks the server again, and get throws NoSuchElementException when no order has
        // that id.
        return orders().stream().filter(o -> orderid.equals(o.get("orderid").getAsString())).findFirst().get();
    }
}
