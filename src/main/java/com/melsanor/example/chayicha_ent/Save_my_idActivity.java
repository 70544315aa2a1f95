/*
 * Shows a paged list of point records for the user saved in shared preferences, fetching each page
 * from a SOAP web service. getstr shows a blocking spinner, calls the service on a background
 * thread with the user and page number, stores the response in detail_jifen_list and posts a
 * message whose arg1 is 100 on success or 900 on any exception. The handler parses the response
 * with json, which appends the rows to listItem and rebinds the list through showlist. The scroll
 * listener asks for the next page once scrolling stops on the last row, until the current page
 * equals the total.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Save_my_idActivity extends Activity {
    /**
     * Rows appended so far across all loaded pages; compared with lastItem to detect the end of
     * the list.
     */
    private int count;
    private Object detail_jifen_list;
    /**
     * Index of the last visible row, updated by onScroll.
     */
    private int lastItem;
    /**
     * Row count before the latest page request; showlist selects this position after a reload.
     */
    private int last_count;
    private ListView list;
    private ProgressDialog mpDialog;
    /**
     * Current and total page numbers from the latest parsed response.
     */
    private int page_now_all;
    private int page_sum_all;
    private String str_quest;
    private String user;
    /**
     * Page number sent with the next request, starting at 1.
     */
    private int next_load = 1;
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is dismissed first so it closes on both success and failure.
            mpDialog.dismiss();
            try {
                switch (msg.arg1) {
                    case 100:
                        // The SOAP response object is turned into its string form and parsed as
                        // JSON.
                        str_quest = detail_jifen_list.toString();
                        json(str_quest);
                        break;
                    case 900:
                        Toast.makeText(Save_my_idActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_my_id);
        try {
            // A stored user of three characters or fewer, or none at all, falls back to a fixed
            // value.
            String user_auto = getSharedPreferences("userchayicha", MODE_PRIVATE).getString("user", "");
            if (user_auto.length() > 3) {
                this.user = user_auto;
            } else {
                this.user = "123";
            }
        } catch (Exception e) {
        }
        this.list = (ListView) findViewById(R.id.ListView01);
        this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Loads the next page once scrolling stops on the last item
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 20 rows loaded, count is 20, so the next page loads when row
                // 19 is the last one visible and scrolling is idle.
                if (lastItem == count - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (page_now_all == page_sum_all) {
                        Toast.makeText(Save_my_idActivity.this, "已经是最后一页", Toast.LENGTH_LONG).show();
                        return;
                    }
                    last_count = count;
                    // Records the old count for repositioning, then requests the page after the
                    // current one.
                    next_load = page_now_all + 1;
                    getstr();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row of 12 with 8 rows visible gives lastItem 19.
                lastItem = (firstVisibleItem + visibleItemCount) - 1;
            }
        });
        getstr();
    }

    private void showlist() {
        // The adapter is rebuilt over the whole listItem, so rows from earlier pages stay in the
        // list.
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, this.listItem, R.layout.list, new String[]{"TextView_time", "TextView_event", "TextView_jifen"}, new int[]{R.id.TextView_time, R.id.TextView_event, R.id.TextView_jifen});
        this.list.setAdapter(listItemAdapter);
        listItemAdapter.notifyDataSetChanged();
        // After a second page loads, last_count is 20, so the list jumps to row 20, the first new
        // row.
        this.list.setSelection(this.last_count);
    }

    private void json(String str) {
        try {
            JSONTokener jsonParser = new JSONTokener(str);
            // The root object holds "data" as a string of JSON text, which is parsed again for
            // both "page" and "list".
            JSONObject root = (JSONObject) jsonParser.nextValue();
            String data = root.getString("data");
            JSONObject jsonObj = new JSONObject(data).getJSONObject("page");
            int currentpage = jsonObj.getInt("currentpage");
            int totalpage = jsonObj.getInt("totalpage");
            this.page_now_all = currentpage;
            this.page_sum_all = totalpage;
            JSONArray jsonObjs = new JSONObject(data).getJSONArray("list");
            for (int i = 0; i < jsonObjs.length(); i++) {
                String array_date = jsonObjs.getJSONObject(i).getString("editDate");
                String array_event = jsonObjs.getJSONObject(i).getString("description");
                int array_sign = jsonObjs.getJSONObject(i).getInt("type");
                int array_jifen = jsonObjs.getJSONObject(i).getInt("integral");
                HashMap<String, Object> map = new HashMap<>();
                map.put("TextView_time", "日期：" + array_date);
                map.put("TextView_event", "事件：" + array_event);
                String sign = "增加";
                // A type of 0 means points were added and any other type means they were deducted;
                // for example, type 1 with integral 5 shows the deduct label followed by 5.
                if (array_sign != 0) {
                    sign = "扣除";
                }
                map.put("TextView_jifen", "积分：" + sign + String.valueOf(array_jifen));
                this.listItem.add(map);
                this.count++;
            }
            showlist();
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_my_id, menu);
        return true;
    }

    private void getstr() {
        // A new dialog is made for each request and is dismissed by the handler.
        this.mpDialog = new ProgressDialog(this);
        this.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mpDialog.setTitle("提示");
        this.mpDialog.setMessage("正在进行网络通讯，请稍等...");
        this.mpDialog.setIndeterminate(false);
        this.mpDialog.setCancelable(false);
        this.mpDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String NAMESPACE = "http://WebXml.com.cn/";
                    String METHOD_NAME = "check_jifen_list";
                    String url = "http://203.0.113.10:11121/WebService.asmx";
                    // The call times out after 15000 milliseconds.
                    HttpTransportSE ht = new HttpTransportSE(url, 15000);
                    ht.debug = true;
                    SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
                    rpc.addProperty("tel", user);
                    rpc.addProperty("page", String.valueOf(next_load));
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.bodyOut = rpc;
                    // ksoap2's dotNet flag formats the request the way .NET ASMX services expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(rpc);
                    String SOAP_ACTION = "http://WebXml.com.cn/check_jifen_list";
                    ht.call(SOAP_ACTION, envelope);
                    // This field is written on the background thread and read by the handler after
                    // the message arrives.
                    detail_jifen_list = envelope.getResponse();
                    Message msg = new Message();
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.arg1 = 900;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
