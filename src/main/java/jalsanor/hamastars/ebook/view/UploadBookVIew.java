/*
 * Builds a form row with a label and a spinner for choosing an upload category. The constructor
 * fills the spinner with a one-item list returned at once by createArrayAdapter. Meanwhile a
 * background thread fetches the account's categories over HTTP, parses the JSON into
 * CategoryStructList and posts messages to pdHandler. These messages show the progress dialog (2),
 * hide it (1) and swap in the real adapter (3). The spinner's selection listener maps each chosen
 * position to an entry of that list and stores its ID in cate.
 */
package jalsanor.hamastars.ebook.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class UploadBookVIew extends LinearLayout {

    final String DEV = "UploadBookVIew";
    Context context;
    public EditText e1;
    public EditText e2;
    public Spinner spinner;
    /**
     * Spinner dialog shown while the categories are fetched; it cannot be cancelled, so only
     * message 1 closes it.
     */
    ProgressDialog pd;

    final float textSize = 24;
    /**
     * ID of the selected category; stays null until a selection falls on an existing list entry.
     */
    public String cate;

    /**
     * Filled by the background thread in server order, so list index equals spinner position; each
     * fetch appends rather than replaces.
     */
    public ArrayList<CategoryStruct> CategoryStructList = new ArrayList<>();


    /**
     * Reset to true at the start of each fetch and set to false only when the response cannot be
     * parsed.
     */
    public Boolean isHaveCate = true;

    public UploadBookVIew(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("取得分類中");
        pd.setCancelable(false);

        LinearLayout SpinnerLayout = new LinearLayout(context);
        SpinnerLayout.setOrientation(HORIZONTAL);

        TextView visionText = new TextView(context);
        LayoutParams visionParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        visionParams.weight = 1;
        visionText.setGravity(Gravity.CENTER);
        visionText.setTextSize(textSize);
        visionText.setText("分類：");

        LayoutParams categoryParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        categoryParams.weight = 0.5f;
        spinner = new Spinner(context);
        // Returns a one-item list immediately so the spinner has something to show before the
        // fetch finishes.
        ArrayAdapter<String> adapter = createArrayAdapter();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The size check covers the one-item list shown first: its position 0 arrives
                // while the list is still empty, so cate stays null.
                if (CategoryStructList != null && CategoryStructList.size() > i) {
                    cate = CategoryStructList.get(i).ID;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        SpinnerLayout.addView(visionText, visionParams);
        SpinnerLayout.addView(spinner, categoryParams);


        addView(SpinnerLayout);
    }

    private ArrayAdapter<String> createArrayAdapter() {
        // The request runs on a separate thread, and every UI change goes back through pdHandler.
        new Thread() {
            @Override
            public void run() {

                try {
                    // Message 2 shows the progress dialog on the thread that owns the handler.
                    pdHandler.sendEmptyMessage(2);
                    isHaveCate = true;
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            new URL(Config.HOST_URL +
                                    "admin/api/Category/GetCategoryLLevelList_for_GoEzB?userId=" + GlobalSetting.Account)
                                    .openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    //取得回傳狀態
                    int code = urlConnection.getResponseCode();
                    DebugMessage.errorLog(DEV, "createArrayAdapter.Thread", "code=" + code);
                    //將資料寫入字串
                    String str = "";
                    // The body is read only on HTTP 200; any other code leaves str empty, and new
                    // JSONObject("") then throws into the fallback below.
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while (null != (line = br.readLine())) {
                            // readLine drops the line breaks, which JSON parsing does not need.
                            str += line;
                        }
                    }
                    DebugMessage.errorLog(DEV, "createArrayAdapter.Thread", "str=" + str);

                    try {
                        // The expected shape is an object whose cateList array holds items with
                        // cateId and name strings.
                        JSONObject json = new JSONObject(str);
                        JSONArray jsonArray = json.getJSONArray("cateList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoryStruct sruct = new CategoryStruct();
                            sruct.ID = jsonArray.getJSONObject(i).getString("cateId");
                            sruct.Name = jsonArray.getJSONObject(i).getString("name");
                            CategoryStructList.add(sruct);
                        }


                    } catch (Exception E) {
                        // Any parse failure lands here, including one halfway through the array,
                        // so entries already added stay and the "no category" entry with ID "0"
                        // follows them.
                        isHaveCate = false;
                        CategoryStruct sruct = new CategoryStruct();
                        sruct.ID = "0";
                        sruct.Name = "無取得相關分類";
                        CategoryStructList.add(sruct);
                        DebugMessage.errorLog(DEV, "createArrayAdapter.Thread", "轉為json失敗 =" + E.toString());
                    }
                    // Labels are built in list order, which keeps positions in the spinner aligned
                    // with CategoryStructList.
                    String[] option = new String[CategoryStructList.size()];
                    for (int i = 0; i < option.length; i++) {
                        option[i] = CategoryStructList.get(i).Name;

                    }

                    ArrayAdapter<String> item = new ArrayAdapter<String>(context, R.layout.myspinner, option);

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = item;

                    // The handler processes messages in the order they are sent, so the dialog is
                    // hidden before the adapter is swapped.
                    pdHandler.sendEmptyMessage(1);
                    pdHandler.sendMessage(msg);
                } catch (Exception E) {
                    // A network or other failure before parsing gives an empty spinner; the list
                    // and cate are left as they were.
                    ArrayAdapter<String> item = new ArrayAdapter<String>(context, R.layout.myspinner, new String[]{});
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = item;

                    pdHandler.sendEmptyMessage(1);
                    pdHandler.sendMessage(msg);
                }

            }

        }.

                start();


        String[] option = new String[]{"資訊科技"};
        return new ArrayAdapter<String>(this.

                context, android.R.layout.simple_spinner_item, option);
    }


    /**
     * A Handler created without a Looper binds to the looper of the thread that builds this view.
     * Because field initialisers run before the constructor body, the handler already exists when
     * the constructor starts the fetch thread.
     */
    Handler pdHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DebugMessage.informationLog(DEV, "pdHandler", "pd_hide");
                    try {
                        // Show and hide errors are swallowed, for example when the dialog's window
                        // is no longer available.
                        pd.hide();
                    }
                    catch(Exception e){

                    }
                    break;
                case 2:
                    DebugMessage.informationLog(DEV, "pdHandler", "pd_show");
                    try {
                        pd.show();
                    }
                    catch(Exception e){

                    }
                    break;
                case 3:
                    try {
                        ArrayAdapter<String> item = (ArrayAdapter<String>) msg.obj;
                        // The new adapter's entries match CategoryStructList, so the next
                        // selection the spinner reports maps to a real ID.
                        spinner.setAdapter(item);
                    }catch(Exception e){

                    }
                    break;

            }
        }
    };

    /**
     * Pairs the ID stored in cate with the Name shown in the spinner.
     */
    class CategoryStruct {

        public String ID;
        public String Name;
    }
}
