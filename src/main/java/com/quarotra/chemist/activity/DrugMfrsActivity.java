/*
 * Shows the products that different manufacturers make for one drug, and opens the detail screen
 * for the one the user taps. onCreate runs initViews and then getData. getData reads a JSON array
 * from the launching Intent, parses it with Gson into MfrsDrugsInfoBean items and binds them to
 * DrugMfrsAdapter. A tap sends the item's drug id to DownloadDataService.searchDrugInfo while a
 * loading dialog shows. ParseDataHandler then gets the outcome in msg.arg1, closes the dialog, and
 * on success starts DrugInfoActivity. The drugName and drugId fields are written by the tap
 * listener and read by the handler when it builds that Intent.
 */
package com.quarotra.chemist.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.adapter.DrugMfrsAdapter;
import com.quarotra.chemist.bean.MfrsDrugsInfoBean;
import com.quarotra.chemist.manager.ShoppingCarManager;
import com.quarotra.chemist.util.DownloadDataService;
import com.quarotra.chemist.util.Mycontants;
import com.quarotra.chemist.util.PassParam;
import com.quarotra.chemist.util.UtilService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugMfrsActivity extends BaseActivity {

    private ListView drugMfrsList;
    /**
     * Key of the Intent extra that carries the manufacturer list as JSON text, not a result value.
     */
    private String passResult = "passResult";
    private ArrayList<MfrsDrugsInfoBean> dataList;
    private String drugName;
    private String drugId;
    private IntentFilter intentFilter;
    private ShoppingCarManager shoppingManger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置标题栏无效
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drugs_mfrs_layout);
        BaseApplication.getInstance().addActivity(this);
        BaseApplication.getInstance().addDrugActivity(this);
        initViews();
        getData();
    }


    @Override
    public void initViews() {
        drugMfrsList = (ListView) findViewById(R.id.drug_mfrs_list);
        // inflater and progressDialog are not declared here, so they are fields inherited from
        // BaseActivity. The dialog must exist before searchDrugInfo shows it.
        inflater = LayoutInflater.from(this);
        intentFilter = new IntentFilter();
        progressDialog = UtilService.createLoadingDialog(this, null);
        super.initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume rather than once in onCreate, so the cart count is refreshed each
        // time this screen comes back to the front.
        UtilService.setShoppingNum(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 获取数据
     */
    private void getData() {
        Intent intent = getIntent();

        String allDrugInfo = intent.getStringExtra(passResult);
        drugName = intent.getStringExtra(Mycontants.PASSEDDRUGNAME);
        // Null when the extra is missing or is not valid JSON, because parseMfrsData swallows the
        // parse error.
        dataList = parseMfrsData(allDrugInfo);

        // With a null or empty list no adapter or click listener is set, but the title below is
        // still set up.
        if (dataList != null && dataList.size() > 0) {

            final DrugMfrsAdapter adapter = new DrugMfrsAdapter(this, dataList,
                    drugMfrsList);

            drugMfrsList.setAdapter(adapter);
            drugMfrsList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // Starts the network lookup for the tapped row. The tapped item's name
                            // and id are then stored for ParseDataHandler to forward to
                            // DrugInfoActivity.
                            searchDrugInfo(dataList.get(position)
                                    .getDrugId());

                            drugName = dataList.get(position)
                                    .getTradeName();
                            drugId = dataList.get(position)
                                    .getDrugId();
                        }
                    });
        }
        UtilService.initTitle(this, getString(R.string.shangpin_list), null, Mycontants.isShow);

    }


    /**
     * Turns JSON array text into beans. It returns null for null input or any parse exception,
     * which is printed and not rethrown. The cast relies on Gson building an ArrayList for a List
     * target type.
     */
    private ArrayList<MfrsDrugsInfoBean> parseMfrsData(String drugInfo) {

        Gson gson = new Gson();
        List<MfrsDrugsInfoBean> drugList = null;

        try {
            drugList = gson.fromJson(drugInfo, new TypeToken<List<MfrsDrugsInfoBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList<MfrsDrugsInfoBean>) drugList;
    }


    /**
     * 获取药品详情
     */
    private void searchDrugInfo(String drugId) {
        // Offline, only the network prompt runs: no dialog is shown and no request is sent.
        if (!UtilService.isNetworkAvailable(this)) {
            UtilService.checkNetWork(this);
        } else {

            UtilService.showLoadingDialog(this, progressDialog);
            // A new handler is built for each request, and it reads the activity's current drugId
            // and drugName when the reply arrives.
            ParseDataHandler handler = new ParseDataHandler();
            DownloadDataService doanloadService = new DownloadDataService(this,
                    handler);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("drugId", drugId);
                // Every detail request carries this fixed field alongside the drug id.
                jsonObject.put("_spring_security_rfrom", "m");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            doanloadService.searchDrugInfo(jsonObject);
        }

    }


    private class ParseDataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the download status; on success msg.obj carries the detail text passed
            // on unchanged.
            int flag = msg.arg1;
            // Dismissed before the switch, so the dialog closes for every status, including
            // unknown ones that fall to default.
            UtilService.dismissLoadingDialog(progressDialog);
            switch (flag) {
                // 解析错误或者失败
                case Mycontants.DOWNLOAD_FAILD:
                    UtilService.showToast(DrugMfrsActivity.this, R.string
                            .search_nothing);
                    break;

                // 获取药品详情成功
                case Mycontants.DOWNLOAD_SUCCESS:

                    String drugInfo = msg.obj.toString();

                    Intent intent = new Intent(DrugMfrsActivity.this, DrugInfoActivity.class);
                    intent.putExtra(PassParam.DrugInfoParam.DRUGID.getName(), drugId);
                    intent.putExtra(PassParam.DrugInfoParam.DRUGNAME.getName(), drugName);
                    intent.putExtra(PassParam.DrugInfoParam.DRUGINFO.getName(), drugInfo);
                    startActivity(intent);

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        UtilService.dismissLoadingDialog(progressDialog);
        // isAddingDrugs is static on the adapter, so it outlives this screen. It is cleared here
        // so a later screen using the adapter starts with it false.
        DrugMfrsAdapter.isAddingDrugs = false;
        super.onDestroy();
    }

}
